/*
 * Callbacks from SliderGestures to the view that owns the knob.
 */
package ee.britebex.android.dustlandsudoku.view.slider

interface SliderGestureListener {
    fun onKnobPositionChanged(distance: Float)
    fun onKnobGrabbed()
}
