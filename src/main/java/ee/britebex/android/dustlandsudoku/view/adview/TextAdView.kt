/*
 * Single-line text ad with a close icon, built from the ThemeableView parts. TextAdViewGestures
 * routes taps back to this view, which forwards them to the optional onAdClicked and
 * onCloseClicked callbacks. If a callback is left null, that tap does nothing.
 */
package ee.britebex.android.dustlandsudoku.view.adview

import android.content.Context
import android.util.AttributeSet

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.view.ThemeableView
import ee.britebex.android.dustlandsudoku.view.Utils

class TextAdView(context: Context, attrs: AttributeSet) : ThemeableView(context, attrs), TextAdViewGestureListener {
    override val params = TextAdViewParams(context)
    override val bounds = TextAdViewBounds(params)
    override val drawer = TextAdViewDrawer(params, bounds)
    override val gestures = TextAdViewGestures(bounds, this)

    var onAdClicked: (() -> Unit)? = null
    var onCloseClicked: (() -> Unit)? = null

    var text: String
        get() = params.text
        set(value) {
            params.text = value
            // The required size is derived from the text, so a new text must trigger a new
            // measure.
            requestLayout()
            postInvalidate()
        }

    init {
        // Runs after the overriding properties above are set, so the detector receives
        // TextAdViewGestures.
        initializeGestureDetector()
        setParams(attrs)
    }

    override fun onAdClicked() { onAdClicked?.invoke() }

    override fun onCloseClicked() { onCloseClicked?.invoke() }

    private fun setParams(attrs: AttributeSet) {
        params.textPaint.typeface = Utils.getTypeface(context)
        params.textPaint.textSize = Utils.spToPx(DEFAULT_TEXT_SIZE_SP, context)

        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TextAdView,
            0, 0
        )

        try {
            // The layout must set textAdText, otherwise !! throws and construction fails; the
            // finally block recycles the TypedArray in either case.
            params.text = a.getString(R.styleable.TextAdView_textAdText)!!
        } finally {
            a.recycle()
        }
    }

    companion object {
        private const val DEFAULT_TEXT_SIZE_SP = 15f
    }
}
