/*
 * Helpers for packed ARGB colour ints: one blends two colours channel by channel, the other keeps
 * the RGB and sets alpha to zero.
 */
package ee.britebex.android.dustlandsudoku.utils

import android.graphics.Color

fun Int.mergeColor(other: Int, intensity: Float): Int {
    return Color.argb(
        mergeColorFragments(Color.alpha(this), Color.alpha(other), intensity),
        mergeColorFragments(Color.red(this), Color.red(other), intensity),
        mergeColorFragments(Color.green(this), Color.green(other), intensity),
        mergeColorFragments(Color.blue(this), Color.blue(other), intensity)
    )
}

val Int.transparentColor: Int
    get() = Color.argb(
        0,
        Color.red(this),
        Color.green(this),
        Color.blue(this)
    )


/**
 * Linear blend: intensity 0 gives fragment1 and 1 gives fragment2. For example, 0.25 with red
 * values 0 and 200 gives 50.
 */
private fun mergeColorFragments(fragment1: Int, fragment2: Int, intensity: Float): Int {
    return Math.round(fragment2 * intensity + fragment1 * (1f - intensity))
}
