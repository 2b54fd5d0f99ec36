/*
 * Decides which tap region a touch falls in and reports that region to the listener.
 */
package ee.britebex.android.dustlandsudoku.view.adview

import android.view.MotionEvent

import ee.britebex.android.dustlandsudoku.view.ViewGestures
import ee.britebex.android.dustlandsudoku.view.isIn

class TextAdViewGestures(private val bounds: TextAdViewBounds, private val listener: TextAdViewGestureListener) : ViewGestures() {
    /**
     * Returning false for touches outside the view's bounds makes the detector decline the
     * gesture, so the rest of that touch goes unhandled.
     */
    override fun onDown(event: MotionEvent?): Boolean {
        return event?.isIn(bounds) ?: false
    }
    
    override fun onSingleTapUp(event: MotionEvent?): Boolean {
        event ?: return false
        
        return when {
            // Checked first, so a tap where the two touch areas overlap counts as a close.
            event.isIn(bounds.closeIconTouchBounds) -> { listener.onCloseClicked(); true }
            event.isIn(bounds.textTouchBounds) -> { listener.onAdClicked(); true }
            else -> false
        }
    }
}
