/*
 * Top-level helpers for the app. getSelectedDifficulty turns the stored selector position into a
 * SudokuDifficulty, and resetAppLastClosed and getAppLastClosedTimestamp write and read one
 * timestamp in a private SharedPreferences file named by a string resource. The dp and px
 * converters forward to view.Utils, and post and postDelayed queue blocks on the main thread.
 */
package ee.britebex.android.dustlandsudoku

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.view.Utils

/**
 * Positions 0 to 4 map in order from VERY_EASY to VERY_HARD; any other position, for example 5 or
 * -1, yields NONE.
 */
fun getSelectedDifficulty(context: Context): SudokuDifficulty {
    val selectorPosition = loadSelectorPosition(R.string.selector_difficulty, context)

    return when (selectorPosition) {
        0 -> SudokuDifficulty.VERY_EASY
        1 -> SudokuDifficulty.EASY
        2 -> SudokuDifficulty.MEDIUM
        3 -> SudokuDifficulty.HARD
        4 -> SudokuDifficulty.VERY_HARD
        else -> SudokuDifficulty.NONE
    }
}

fun resetAppLastClosed(context: Context) {
    val sharedPreferences = getVariablesSharedPreferences(context)
    val preferenceKey = context.getString(R.string.app_last_closed_timestamp)
    val currentTimestamp = System.currentTimeMillis()

    // commit() writes synchronously, so the timestamp is stored before this function returns.
    with(sharedPreferences.edit()) {
        putLong(preferenceKey, currentTimestamp)
        commit()
    }
}

fun getAppLastClosedTimestamp(context: Context): Long {
    val sharedPreferences = getVariablesSharedPreferences(context)
    val preferenceKey = context.getString(R.string.app_last_closed_timestamp)

    // Returns 0 when the key has never been written, for example before the first
    // resetAppLastClosed call.
    return sharedPreferences.getLong(preferenceKey, 0)
}

private fun getVariablesSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(context.getVariablesFileKey(), Context.MODE_PRIVATE)
}

fun pxToDp(px: Float, context: Context): Float {
    return Utils.pxToDp(px, context)
}

fun dpToPx(dp: Float, context: Context): Float {
    return Utils.dpToPx(dp, context)
}

val Context.minesweeperGooglePlayUri: String
    get() {
        val packageName = getString(R.string.minesweeper_package)
        val uriPattern = getString(R.string.google_play_uri_pattern)

        return String.format(uriPattern, packageName)
    }

val Context.googlePlayPackage: String
    get() = getString(R.string.google_play_package)

fun postDelayed(delay: Long, block: () -> Unit) {
    // The Handler is bound to the main looper, so block runs on the main thread after delay
    // milliseconds whichever thread calls this.
    Handler(Looper.getMainLooper()).postDelayed({
        block()
    }, delay)
}

fun post(block: () -> Unit) {
    // Queues block on the main thread's message queue instead of running it right away, even when
    // called from the main thread.
    Handler(Looper.getMainLooper()).post {
        block()
    }
}

private fun Context.getVariablesFileKey(): String = getString(R.string.variables_file_key)
