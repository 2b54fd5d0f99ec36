/*
 * Draws a logo as a filled disc in the theme's LINE_FAT color, with a grid of four lines in the
 * background color across its middle. Sizes are computed in onMeasure from the padded content area
 * and kept in fields that onDraw reads. Setting a theme repaints with the new colors.
 */
package ee.britebex.android.dustlandsudoku.view.logo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.Utils

class LogoView2(context: Context, attrs: AttributeSet): View(context, attrs), Themeable{

    /*
        setup
     */
    override var theme: Theme = Theme(context)
        set(value) {
            field = value
            setColors()
            invalidate()
        }
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleMidPoint: Point = Point()
    private var circleRadius: Float = 0f
    private var lineHeight: Float = 0f
    private var width: Float = 0f
    private var height: Float = 0f

    init {
        initializePaints()
        setColors()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The spec sizes are used whatever the measure mode, and the view reports them unchanged
        // as its size; these locals shadow the fields, hence the use of this.
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        this.width = (width - paddingLeft - paddingRight).toFloat()
        this.height = (height - paddingTop - paddingBottom).toFloat()

        calculateLogoParams()

        setMeasuredDimension(width, height)

        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            drawCircle(it)
            drawLines(it)
        }
    }

    private fun drawCircle(canvas: Canvas) {
        canvas.drawCircle(circleMidPoint.x, circleMidPoint.y, circleRadius, circlePaint)
    }

    private fun drawLines(canvas: Canvas) {

        // The grid sits in a square of side lineHeight centred on the circle.
        val origin = Point(
            circleMidPoint.x - (lineHeight / 2),
            circleMidPoint.y - (lineHeight / 2))

        val end = Point(
            origin.x + lineHeight,
            origin.y + lineHeight
        )

        // Offsets of 0.333 and 0.666 of lineHeight give two horizontal and two vertical lines,
        // forming a grid with no outer border; for a lineHeight of 120 they fall at about 40 and
        // 80.
        for (i in 1..2) {
            // horizontal
            val height = lineHeight * (0.333f * i)
            canvas.drawLine(
                origin.x,
                origin.y+height,
                end.x,
                origin.y+height,
                linePaint)

            // vertical
            canvas.drawLine(
                origin.x+height,
                origin.y,
                origin.x+height,
                end.y,
                linePaint)
        }
    }

    private fun initializePaints() {
        linePaint.strokeCap = Paint.Cap.ROUND
        // This is replaced by calculateLogoParams once the view is measured.
        linePaint.strokeWidth = Utils.dpToPx(3f, context)
    }

    private fun setColors() {
        circlePaint.color = theme.getColor(ThemeColor.LINE_FAT)
        linePaint.color = theme.getColor(ThemeColor.BACKGROUND)
    }

    private fun calculateLogoParams() {
        // For example, a content area of 200 by 300 gives radius 100, a centre 100 and 150 past
        // the padding, lineHeight 120 and a stroke of 10.
        val smallerDimension = if (width > height) height else width
        circleRadius = (smallerDimension / 2)
        circleMidPoint.x = paddingLeft + (width / 2)
        circleMidPoint.y = paddingTop + (height / 2)

        lineHeight = 0.6f * smallerDimension
        linePaint.strokeWidth = 0.05f * smallerDimension
    }

    /**
     * Mutable so that circleMidPoint can be updated in place.
     */
    data class Point(
        var x: Float = 0f,
        var y: Float = 0f)
}
