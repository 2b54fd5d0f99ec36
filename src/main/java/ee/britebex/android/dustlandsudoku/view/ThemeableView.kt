/*
 * Base for custom views that split their work among a params holder, a bounds rectangle, a drawer
 * and a gesture handler, all supplied by subclasses. Measuring writes the content rectangle into
 * bounds, using the padding and the optional required size. Drawing hands the canvas to the
 * drawer, and touches pass through a GestureDetector to the gesture handler. Setting the theme
 * stores it in params and invalidates the view. Subclasses that override gestures must call
 * initializeGestureDetector once their own properties exist.
 */
package ee.britebex.android.dustlandsudoku.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable

abstract class ThemeableView(context: Context, attrs: AttributeSet) : View(context, attrs), Themeable, ViewRedrawListener {
    protected abstract val params: ViewParams
    protected abstract val drawer: ViewDrawer
    protected abstract val bounds: ViewBounds
    protected open val gestures = ViewGestures()

    /**
     * Built with a plain ViewGestures because an overriding gestures property is still unset while
     * this constructor runs; initializeGestureDetector replaces it later.
     */
    private var gestureDetector = GestureDetector(context, ViewGestures())
    
    override var theme: Theme
        get() { return params.theme }
        set(value) {
            params.theme = value
            invalidate()
        }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec)
        )
    }
    
    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) drawer.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Drawers call this through ViewRedrawListener; it schedules a draw on the next animation
     * frame rather than drawing at once.
     */
    override fun redraw() {
        postInvalidateOnAnimation()
    }

    protected fun initializeGestureDetector() {
        gestureDetector = GestureDetector(context, gestures)
    }

    // Uses the required width when it fits (or the size is unconstrained), otherwise fills the given width
    private fun measureWidth(widthMeasureSpec: Int): Int {
        val width = MeasureSpec.getSize(widthMeasureSpec)
    
        val requiredWidth = bounds.requiredWidth
        // With no required width, the content fills the full spec size minus the padding.
        if (requiredWidth == null) {
            bounds.left = paddingLeft.toFloat()
            bounds.right = width - paddingRight.toFloat()
            
            return width
        }
    
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val padding = paddingLeft + requiredWidth.toInt() + paddingRight
    
        // Example: with padding 8 on each side and a required width of 100, AT_MOST 400 gives 116
        // and bounds 8..108, while EXACTLY 400 gives 400 and bounds 8..392, so bounds never
        // includes the padding.
        return if (mode == MeasureSpec.AT_MOST && padding < width || mode == MeasureSpec.UNSPECIFIED) {
            bounds.left = paddingLeft.toFloat()
            bounds.right = (paddingLeft + requiredWidth)
            
            padding
        } else {
            bounds.left = paddingLeft.toFloat()
            bounds.right = width - paddingRight.toFloat()
            
            width
        }
    }
    
    /**
     * Follows the same rules as measureWidth, applied to the vertical axis with top and bottom
     * padding.
     */
    private fun measureHeight(heightMeasureSpec: Int): Int {
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val requiredHeight = bounds.requiredHeight
        if (requiredHeight == null) {
            bounds.top = paddingTop.toFloat()
            bounds.bottom = height - paddingBottom.toFloat()
            
            return height
        }

        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val padding = paddingTop + requiredHeight.toInt() + paddingBottom

        return if (mode == MeasureSpec.AT_MOST && padding < height || mode == MeasureSpec.UNSPECIFIED) {
            bounds.top = paddingTop.toFloat()
            bounds.bottom = paddingTop + requiredHeight

            padding
        } else {
            bounds.top = paddingTop.toFloat()
            bounds.bottom = height - paddingBottom.toFloat()

            height
        }
    }
}
