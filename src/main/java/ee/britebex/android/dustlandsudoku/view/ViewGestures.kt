/*
 * Gesture listener base whose callbacks keep their empty defaults until a subclass overrides them.
 */
package ee.britebex.android.dustlandsudoku.view

import android.view.GestureDetector

open class ViewGestures : GestureDetector.SimpleOnGestureListener()
