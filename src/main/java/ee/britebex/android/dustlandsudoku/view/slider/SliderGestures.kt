/*
 * Turns detected gestures into knob events. A press counts only if it starts on the knob, and
 * scrolls are reported as horizontal distance.
 */
package ee.britebex.android.dustlandsudoku.view.slider

import android.view.MotionEvent
import ee.britebex.android.dustlandsudoku.view.ViewGestures
import ee.britebex.android.dustlandsudoku.view.isIn

class SliderGestures(
    private val bounds: SliderBounds,
    private val listener: SliderGestureListener
) : ViewGestures() {

    override fun onDown(e: MotionEvent?): Boolean {
        // Returning false for presses off the knob leaves the event unconsumed.
        if (e == null || !e.isIn(bounds.knobBounds)) return false

        listener.onKnobGrabbed()

        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        dx: Float,
        dy: Float
    ): Boolean {
        e1 ?: return false

        // onScroll's dx is previous x minus current x, so negating it makes rightward drags
        // positive.
        listener.onKnobPositionChanged(-dx)

        return true
    }
}
