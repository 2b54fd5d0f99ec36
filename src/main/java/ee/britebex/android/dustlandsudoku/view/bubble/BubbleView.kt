/*
 * Draws a round bubble: a filled circle when active, optionally with a tick icon on top, and an
 * outlined ring when idle. onMeasure sets the centre, radius and icon bounds from the padded size
 * and prepares the paints, and onDraw picks the look from isActive. Theme colours are reapplied
 * when the theme changes, and hasTick starts from an XML attribute.
 */
package ee.britebex.android.dustlandsudoku.view.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable
import ee.britebex.android.dustlandsudoku.theme.ThemeColor

class BubbleView : View, Themeable {

    override var theme: Theme = Theme(context)
        set(value) {
            field = value
            refreshColors()
            invalidate()
        }

    /**
     * Both flags redraw through postInvalidate, so they can be set from any thread.
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    var hasTick: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    private var width: Float = 0f
    private var height: Float = 0f
    private var radius: Float = 0f

    private val idlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var center: Point = Point(0f, 0f)

    private val tick: Drawable = context.resources.getDrawable(R.drawable.ic_done_white_36dp)

    private data class Point(var x: Float, var y: Float)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        var typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BubbleView, 0, 0)

        try {
            // The attribute defaults to false, and the finally block recycles the typed array even
            // if reading fails.
            hasTick = typedArray.getBoolean(R.styleable.BubbleView_hasTick, false)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        this.width = (width - paddingRight - paddingLeft).toFloat()
        this.height = (height - paddingTop - paddingBottom).toFloat()

        center = getCenter()
        radius = getRadius()

        var tickPadding = context.resources.getDimension(R.dimen.bubble_view_tick_padding).toInt()
        // The icon fills the padded area inset by the tick padding on every side, so it follows
        // the view's proportions rather than the circle.
        tick.setBounds(paddingLeft + tickPadding, paddingTop + tickPadding, paddingLeft + this.width.toInt() - tickPadding, paddingTop + this.height.toInt() - tickPadding)

        createPaints()

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            if (isActive) {
                drawActive(canvas)
            } else {
                drawIdle(canvas)
            }
        }

    }

    private fun drawActive(canvas: Canvas) {
        canvas.drawCircle(center.x, center.y, radius, activePaint)
        if (hasTick) {
            drawTick(canvas)
        }
    }

    private fun drawTick(canvas: Canvas) {
        // Multiply tints the icon with the theme background colour, and setting the filter on each
        // draw picks up theme changes.
        tick.setColorFilter(tickPaint.color, PorterDuff.Mode.MULTIPLY)
        tick.draw(canvas)
    }

    private fun drawIdle(canvas: Canvas) {
        // The stroke is centred on the path, so shrinking the radius by half the stroke keeps the
        // ring inside the radius; with radius 30 and stroke 4, the ring is drawn at 28 and its
        // outer edge reaches 30.
        val indent = idlePaint.strokeWidth / 2
        canvas.drawCircle(center.x, center.y, radius - indent, idlePaint)
    }

    private fun createPaints() {
        idlePaint.style = Paint.Style.STROKE
        idlePaint.strokeWidth = context.resources.getDimension(R.dimen.bubble_view_stroke_width)

        // The initial theme never goes through its setter, so the first colours are applied here.
        refreshColors()
    }

    private fun refreshColors() {
        idlePaint.color = theme.getColor(ThemeColor.BORDER_IDLE)
        activePaint.color = theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)
        tickPaint.color = theme.getColor(ThemeColor.BACKGROUND)
    }

    private fun getCenter(): Point {
        val x = width / 2 + paddingLeft
        val y = height / 2 + paddingTop
        return Point(x, y)
    }

    /**
     * The radius is half the shorter side so the circle fits both ways; 80 by 60 gives 30.
     */
    private fun getRadius(): Float {
        return if (width > height) height / 2 else width / 2
    }

}
