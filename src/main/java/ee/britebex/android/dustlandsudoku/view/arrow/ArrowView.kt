/*
 * Animates an upward arrow over a looping 1100 ms cycle: the tip grows from the bottom to the top,
 * the tail follows, and the arrow fades in and out at the ends. onDraw works out the phase from
 * the wall clock, so no animation state is kept. A background thread, started by the constructor
 * or enableAnimation, only posts redraws about every 16 ms until disableAnimation or detaching
 * clears the flag. onMeasure must run first, since it sets the size and builds the paint.
 */
package ee.britebex.android.dustlandsudoku.view.arrow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.Utils

private const val STROKE_WIDTH_DP: Float = 1.85f
private const val ARROW_HEAD_WIDTH_DP: Float = 24f
private const val ARROW_HEAD_HEIGHT_DP: Float = 12f

private const val ALPHA_MAX_VALUE: Int = 255

private const val ANIMATION_DURATION: Int = 1100
private const val ANIMATION_FADE_DURATION: Int = 200
private const val ANIMATION_SCALE_DURATION: Int = 675

class ArrowView : View, Themeable {

    companion object {
        private val TAG: String = ArrowView::class.java.simpleName
    }

    /**
     * A new theme recolours the current paint at once, and createPaint reads the same theme on the
     * next measure.
     */
    override var theme: Theme = Theme(context)
        set(value) {
            field = value
            refreshColors()
            invalidate()
        }

    private var width: Float = 0f
    private var height: Float = 0f

    private var arrowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private data class Point(var x: Float, var y: Float)

    /**
     * The UI thread writes this flag and the redraw thread reads it; volatile lets the loop see
     * false and stop.
     */
    @Volatile
    private var isAnimationEnabled: Boolean = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        startAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        this.width = (width - paddingRight - paddingLeft).toFloat()
        this.height = (height - paddingTop - paddingBottom).toFloat()

        // Rebuilding the paint on every measure resets its alpha, which onDraw sets again on each
        // frame.
        createPaint()

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            // The phase comes from the clock, so skipped frames don't shift the animation; for
            // example, a clock of 2300 ms gives phase 100.
            var animationTime = System.currentTimeMillis() % ANIMATION_DURATION

            setArrowAlpha(getFadeProgress(animationTime))
            drawArrowLine(animationTime, canvas)
            drawArrowHead(animationTime, canvas)
        }
    }

    /**
     * A screen drops its views when it is left, so the redraw loop ends with the view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disableAnimation()
    }

    fun enableAnimation() {
        isAnimationEnabled = true
        startAnimation()
    }

    fun disableAnimation() {
        isAnimationEnabled = false
    }

    private fun createPaint() {
        arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arrowPaint.strokeWidth = Utils.dpToPx(STROKE_WIDTH_DP, context)
        arrowPaint.color = theme.getColor(ThemeColor.LINE_FAT)
        arrowPaint.strokeCap = Paint.Cap.ROUND
    }

    private fun drawArrowLine(animationTime: Long, canvas: Canvas) {
        var animationProgressTip = getTipScaleProgress(animationTime)
        var animationProgressBase = getBaseScaleProgress(animationTime)

        var x = paddingLeft + width / 2
        // The base stays at the bottom until 425 ms, then rises and reaches the top at 1100 ms,
        // shrinking the shaft to nothing.
        var baseY = paddingTop + height - height * animationProgressBase
        // The tip sits one stroke width below the head's apex so the shaft's round cap stays under
        // the head; at full progress the tip is at paddingTop plus the stroke width while the apex
        // is at paddingTop.
        var tipY = paddingTop + height - (height * animationProgressTip - Utils.dpToPx(STROKE_WIDTH_DP, context))

        var base = Point(x, baseY)
        var tip = Point(x, tipY)

        drawLine(base, tip, canvas)
    }

    private fun drawArrowHead(animationTime: Long, canvas: Canvas) {
        var animationProgress = getTipScaleProgress(animationTime)

        var x = paddingLeft + width / 2
        var y = paddingTop + height - height * animationProgress

        var head = Point(x, y)
        // The wings sit 12 dp below the apex, 24 dp apart and centred on the shaft.
        var wingY = y + Utils.dpToPx(ARROW_HEAD_HEIGHT_DP, context)
        var leftWingX = x - Utils.dpToPx(ARROW_HEAD_WIDTH_DP, context) / 2
        var leftWing = Point(leftWingX, wingY)
        var rightWing = Point(leftWingX + Utils.dpToPx(ARROW_HEAD_WIDTH_DP, context), wingY)

        drawLine(leftWing, head, canvas)
        drawLine(rightWing, head, canvas)
    }

    private fun drawLine(point0: Point, point1: Point, canvas: Canvas) {
        canvas.drawLine(point0.x, point0.y, point1.x, point1.y, arrowPaint)
    }

    private fun refreshColors() {
        arrowPaint.color = theme.getColor(ThemeColor.LINE_FAT)
    }

    private fun setArrowAlpha(alpha: Float) {
        arrowPaint.alpha = (alpha * ALPHA_MAX_VALUE).toInt()
    }

    /**
     * The thread never draws; postInvalidate may be called off the UI thread and schedules onDraw
     * there.
     */
    private fun startAnimation() {
        Thread(Runnable {
            while (isAnimationEnabled) {
                onNewFrame()
                Thread.sleep(16L)
            }
        }).start()
    }

    private fun onNewFrame() {
        postInvalidate()
    }

    /**
     * The value eases out over the first 675 ms and then holds at 1; with factor 1.5 the curve is
     * 1 - (1 - t)^3, so t = 0.5 gives 0.875.
     */
    private fun getTipScaleProgress(animationTimestamp: Long): Float {
        return if (animationTimestamp < ANIMATION_SCALE_DURATION) {
            val t = animationTimestamp.toFloat() / ANIMATION_SCALE_DURATION
            DecelerateInterpolator(1.5f).getInterpolation(t)
        } else {
            1f
        }
    }

    /**
     * The value is 0 until 425 ms, then eases in and out to 1 at the end of the cycle; halfway, at
     * 762.5 ms, it is 0.5.
     */
    private fun getBaseScaleProgress(animationTimestamp: Long): Float {
        return if (animationTimestamp > ANIMATION_DURATION - ANIMATION_SCALE_DURATION) {
            val t = (animationTimestamp - (ANIMATION_DURATION - ANIMATION_SCALE_DURATION)).toFloat() / ANIMATION_SCALE_DURATION
            AccelerateDecelerateInterpolator().getInterpolation(t)
        } else {
            0f
        }
    }

    /**
     * Opacity rises linearly over the first 200 ms, holds at 1 from 200 to 900 ms, and falls over
     * the last 200 ms.
     */
    private fun getFadeProgress(animationTimestamp: Long): Float {
        var timestamp = animationTimestamp
        if (animationTimestamp >= ANIMATION_FADE_DURATION && timestamp <= ANIMATION_DURATION - ANIMATION_FADE_DURATION) {
            return 1f
        }
        if (animationTimestamp > ANIMATION_FADE_DURATION) {
            // This mirrors the tail onto the fade-in ramp: at 1000 ms the timestamp becomes 200 -
            // 100 = 100, which gives 0.5 and an alpha of 127.
            timestamp = ANIMATION_FADE_DURATION - (timestamp - (ANIMATION_DURATION - ANIMATION_FADE_DURATION))
        }
        val t = timestamp.toFloat() / ANIMATION_FADE_DURATION
        return LinearInterpolator().getInterpolation(t)
    }

}
