/*
 * Paints the theme selector for each frame. It draws a circular button whose highlight and icon
 * tint follow the button animation's activeness. While the selector is expanded or expanding, it
 * also draws a clipped rounded background that holds one layered circle per theme choice. Geometry
 * comes from the bounds object, state from params, and progress values from the animations object.
 * While any animation runs, draw sleeps for one frame delay, advances the animations and calls
 * invalidate, so drawing itself drives the animation loop.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.utils.transparentColor
import ee.britebex.android.dustlandsudoku.utils.mergeColor

import kotlin.math.min

/**
 * Every getter and helper reads params, bounds and animations again on each call, so changes to
 * them appear on the next drawn frame.
 */
class ThemeSelector2Drawer(
    private val params: ThemeSelector2Params,
    private val bounds: ThemeSelector2Bounds,
    private val animations: ThemeSelector2Animations,
    private val context: Context,
    private val invalidate: () -> Unit
) {
    /**
     * The icon is loaded once and given new bounds and a new colour filter on every draw; the !!
     * throws if the resource lookup yields null.
     */
    private val icon: Drawable = context.resources.getDrawable(R.drawable.ic_palette_white_48dp)!!

    // Keeps redrawing for one more frame after the animations have stopped.
    private var hasFinishedAnimating = false

    fun draw(canvas: Canvas) {
        // The expansion is painted before the button, so the button ends up on top of the
        // background and the theme options.
        if (params.isExpanded || animations.expansion.isRunning()) {
            drawExpansion(canvas)
        }
        drawButton(canvas)

        if (animations.isAnimating() || hasFinishedAnimating) {
            // Trace: while animating, the flag stays true. On the first frame after the animations
            // stop, the flag makes the branch run once more and set itself false. On the next
            // frame, neither condition holds and the loop ends.
            hasFinishedAnimating = animations.isAnimating()
            // This blocks whichever thread calls draw for the frame delay before the next frame is
            // requested.
            Thread.sleep(ThemeSelector2Animations.ANIMATION_FRAME_DELAY)
            animations.updateParams()
            invalidate()
        }
    }

    private fun drawButton(canvas: Canvas) {
        // The same activeness value drives both the highlight and the icon colour, so the two
        // change together.
        val multiplier = animations.button.getActiveness()

        drawHighlight(canvas, multiplier)
        drawIcon(canvas, multiplier)
    }

    private fun drawIcon(canvas: Canvas, multiplier: Float) {
        // Each float edge is truncated to an int, so a left edge of 10.7 becomes 10.
        icon.bounds = bounds.iconBounds.asRect()
        // MULTIPLY scales each icon pixel by the tint, so the light parts of the icon take on the
        // merged colour.
        icon.setColorFilter(iconColor(multiplier), PorterDuff.Mode.MULTIPLY)
        icon.draw(canvas)
    }

    private fun drawHighlight(canvas: Canvas, multiplier: Float) {
        // The highlight is the circle inscribed in its bounds: it is centred and its radius is
        // half the shorter side.
        canvas.drawCircle(
            bounds.iconHighlightBounds,
            highlightActiveColor(multiplier)
        )
    }

    private fun drawExpansion(canvas: Canvas) {
        drawExpansionBackground(canvas)
        drawThemeChoices(canvas)
    }

    private fun drawExpansionBackground(canvas: Canvas) {
        val bounds: RectF

        // While the expansion runs, the clip and the background rectangle come from the variants
        // that take the multiplier; otherwise the fixed ones are used.
        if (animations.expansion.isRunning()) {
            val multiplier = animations.expansion.getMultiplier()
            canvas.clipPath(this.bounds.clipPath(multiplier))
            bounds = this.bounds.expansionBounds(multiplier)
        }
        else {
            canvas.clipPath(this.bounds.clipPath)
            bounds = this.bounds.expansionBounds
        }

        val rect = RectF(bounds)
        // Half the shorter side gives fully rounded ends: bounds of 400×80 give a radius of 40,
        // which draws a pill shape.
        val radius = min(bounds.width(), bounds.height()) / 2
        val paint = Paint(ANTI_ALIAS_FLAG)

        paint.color = expansionBackgroundColor
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    private fun drawThemeChoices(canvas: Canvas) {
        // An empty themeChoice list draws no options, leaving only the background.
        for (i in params.themeChoice.indices) {
            drawSingleThemeOption(i, canvas)
        }
    }

    private fun drawSingleThemeOption(index: Int, canvas: Canvas) {
        if (animations.isThemeOptionAnimationRunning(index)) {
            drawAnimatedThemeOption(index, canvas)
        }
        else {
            drawRawThemeOption(index, canvas)
        }
    }

    private fun drawRawThemeOption(index: Int, canvas: Canvas) {
        // When themeOptionBoundsAtIndex returns null, the option is not drawn.
        bounds.themeOptionBoundsAtIndex(index).let { bounds ->
            if (bounds == null) return

            val theme = params.themeChoice[index]
            val isActive = params.activeThemeIndex == index
            val backgroundColor = theme.getColor(ThemeColor.BACKGROUND)
            val tileColor = theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)

            // The order of these calls sets the look. For the active option, a tile disc at the
            // outer radius is covered by the background middle circle, leaving a ring. For an
            // inactive option, a small tile dot at the inner radius sits on top of the background
            // circle.
            if (isActive) {
                canvas.drawCircle(bounds, this.bounds.themeOptionOuterRadius, tileColor)
            }
            canvas.drawCircle(bounds, this.bounds.themeOptionMiddleRadius, backgroundColor)
            if (!isActive) {
                canvas.drawCircle(bounds, this.bounds.themeOptionInnerRadius, tileColor)
            }
        }
    }

    private fun drawAnimatedThemeOption(index: Int, canvas: Canvas) {
        bounds.themeOptionBoundsAtIndex(index).let { bounds ->
            if (bounds == null) return

            if (animations.isThemeExpanding(index)) {
                drawExpandingTheme(index, canvas)
            }
            else {
                drawCollapsingTheme(index, canvas)
            }
        }
    }

    private fun drawCollapsingTheme(index: Int, canvas: Canvas) {
        val progress = animations.themeCollapse.getProgress()

        // Collapsing runs in two halves. From 0 to 0.5, the background circle shrinks from full
        // size to nothing over an outer tile disc; progress 0.25 gives a factor of 0.5. From 0.5
        // to 1, the tile circle shrinks from the outer to the inner radius, which ends in the
        // inactive layout.
        if (progress < 0.5f) {
            drawBackgroundTop(index, 1f - progress / 0.5f, canvas)
        }
        else {
            drawHighlightTop(index, (progress - 0.5f) / 0.5f, canvas)
        }
    }

    private fun drawExpandingTheme(index: Int, canvas: Canvas) {
        val progress = animations.themeExpand.getProgress()

        // This mirrors the collapsing case and ends in the active layout of drawRawThemeOption.
        if (progress < 0.5f) {
            // Progress 0.25 gives a factor of 0.5, so the tile circle sits halfway between the
            // outer and inner radii.
            drawHighlightTop(index, 1f - progress / 0.5f, canvas)

        }
        else {
            drawBackgroundTop(index, (progress - 0.5f) / 0.5f, canvas)
        }
    }

    private fun drawHighlightTop(index: Int, progress: Float, canvas: Canvas) {
        bounds.themeOptionBoundsAtIndex(index).let { bounds ->
            if (bounds == null) return

            val theme = params.themeChoice[index]
            val backgroundColor = theme.getColor(ThemeColor.BACKGROUND)
            val tileColor = theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)

            canvas.drawCircle(bounds, this.bounds.themeOptionMiddleRadius, backgroundColor)

            // This interpolates linearly: progress 0 gives the outer radius and 1 gives the inner.
            // With an outer radius of 30, an inner radius of 10 and progress 0.5, the radius is
            // 20.
            val radius = this.bounds.themeOptionOuterRadius + (this.bounds.themeOptionInnerRadius - this.bounds.themeOptionOuterRadius) * progress

            canvas.drawCircle(bounds, radius, tileColor)
        }
    }

    private fun drawBackgroundTop(index: Int, progress: Float, canvas: Canvas) {
        bounds.themeOptionBoundsAtIndex(index).let { bounds ->
            if (bounds == null) return

            val theme = params.themeChoice[index]
            val backgroundColor = theme.getColor(ThemeColor.BACKGROUND)
            val tileColor = theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)

            canvas.drawCircle(bounds, this.bounds.themeOptionOuterRadius, tileColor)
            // At progress 0 only the outer tile disc shows; at 1 the full middle circle covers it,
            // which matches the active ring.
            canvas.drawCircle(bounds, this.bounds.themeOptionMiddleRadius * progress, backgroundColor)
        }
    }

    private val iconActiveColor: Int
        get() = params.theme.getColor(ThemeColor.FONT_ACTIVE)

    private val iconDefaultColor: Int
        get() = params.theme.getColor(ThemeColor.FONT_PRIMARY)

    /**
     * Combines the primary-font and active-font theme colours through mergeColor, weighted by the
     * button multiplier.
     */
    private fun iconColor(multiplier: Float) = iconDefaultColor.mergeColor(iconActiveColor, multiplier)

    private val highlightActiveColor: Int
        get() = params.theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE)

    /**
     * Starts from transparentColor of the highlight colour and combines it with the plain
     * highlight colour by the multiplier.
     */
    private fun highlightActiveColor(multiplier: Float) = highlightActiveColor.transparentColor.mergeColor(highlightActiveColor, multiplier)

    private val expansionBackgroundColor: Int
        get() = params.theme.getColor(ThemeColor.STATUS_BAR)

    private fun Canvas.drawCircle(bounds: RectF, color: Int) {
        drawCircle(bounds, min(bounds.width(), bounds.height()) / 2, color)
    }

    /**
     * Each call builds a new anti-aliased Paint and draws centred on the bounds, whatever their
     * size.
     */
    private fun Canvas.drawCircle(bounds: RectF, radius: Float, color: Int) {
        val point = PointF(bounds.centerX(), bounds.centerY())
        val paint = Paint(ANTI_ALIAS_FLAG)
        paint.color = color
        drawCircle(point.x, point.y, radius, paint)
    }

    private fun RectF.asRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}
