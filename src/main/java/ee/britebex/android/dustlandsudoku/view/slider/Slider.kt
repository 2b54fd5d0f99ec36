/*
 * A horizontal slider view whose value runs from 0 to 1 when set by dragging. SliderParams holds
 * the value. SliderBounds derives geometry from it, SliderDrawer paints it, and SliderGestures
 * reports grabs and drags back to this view through SliderGestureListener. This view then converts
 * drag distance into a new value and fires the callbacks.
 */
package ee.britebex.android.dustlandsudoku.view.slider

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ee.britebex.android.dustlandsudoku.view.ThemeableView

class Slider(context: Context, attrs: AttributeSet) : ThemeableView(context, attrs),
    SliderGestureListener {
    var onKnobGrabbed: (() -> Unit)? = null
    var onKnobReleased: (() -> Unit)? = null
    var onValueChanged: ((value: Float) -> Unit)? = null

    /**
     * Setting this redraws the view but does no clamping and does not fire onValueChanged.
     */
    var value
        get() = params.value
        set(value) {
            params.value = value
            postInvalidate()
        }

    /**
     * Order matters, because each object needs those declared before it.
     */
    override val params = SliderParams(context)
    override val bounds = SliderBounds(context, params)
    override val drawer = SliderDrawer(params, bounds)
    override val gestures = SliderGestures(bounds, this)

    /**
     * Property initializers and init blocks run in textual order, so gestures is already set when
     * this runs.
     */
    init {
        initializeGestureDetector()
    }

    private var isKnobGrabbed = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val gestureResult = super.onTouchEvent(event)

        // This means that there is no more finger on the screen. Let's reset it.
        if (!gestureResult) {
            // When the inherited handling declines the event, an up or cancel while grabbed still
            // ends the grab and is consumed. Anything else is returned unhandled.
            if ((event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) && isKnobGrabbed) {
                onKnobReleased()
            } else {
                return false
            }
        }

        return true
    }

    override fun onKnobPositionChanged(distance: Float) {
        val desiredKnobPosition = bounds.knobPosition + distance

        if (desiredKnobPosition < bounds.knobMinPosition) {
            params.value = 0f
        } else if (desiredKnobPosition > bounds.knobMaxPosition) {
            params.value = 1f
        } else {
            // Example: with knobMinPosition 20 and knobAreaWidth 260, a desired position of 150
            // gives (150-20)/260 = 0.5.
            params.value = (desiredKnobPosition - bounds.knobMinPosition) / bounds.knobAreaWidth
        }

        onValueChanged?.invoke(value)
        postInvalidate()
    }

    override fun onKnobGrabbed() {
        isKnobGrabbed = true
        onKnobGrabbed?.invoke()
    }

    private fun onKnobReleased() {
        isKnobGrabbed = false
        onKnobReleased?.invoke()
    }
}
