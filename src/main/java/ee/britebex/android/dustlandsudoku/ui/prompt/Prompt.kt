/*
 * Base class for overlay prompts. It inflates a layout chosen by the subclass into a framed
 * container, colours that container and a gradient backdrop from the theme, and slides the whole
 * overlay in and out. Construction wires the clicks: taps on the container are swallowed, and taps
 * on the backdrop fade the prompt out while isPromptBackgroundClosing is true. show calls fadeIn,
 * which locks the UI when the animation starts, then marks the prompt active and unlocks the UI
 * when it ends. fadeOut clears the active flag at its start, then hides the view and unlocks the
 * UI at its end.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.animation.Animator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation

import androidx.constraintlayout.widget.ConstraintLayout

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.ui.UiSkeleton
import ee.britebex.android.dustlandsudoku.view.Utils

import android.widget.FrameLayout

/**
 * All prompts must extend this.
 */
abstract class Prompt(
    args: PromptArgs,
    theme: Theme
): UiSkeleton(args.uiSkeletonArgs, theme) {
    /**
     * Converted to pixels with Utils.dpToPx each time it is applied.
     */
    private val STROKE_WIDTH_DP = 1f
    /**
     * The cast throws if the root view is not a ConstraintLayout.
     */
    private val promptBackground: ConstraintLayout = rootView as ConstraintLayout
    protected val promptContainer: FrameLayout
    /**
     * Subclasses set this to false to stop backdrop taps from dismissing the prompt.
     */
    protected var isPromptBackgroundClosing: Boolean = true

    /**
     * Layout resource that inflate attaches inside promptContainer.
     */
    protected abstract val promptLayoutId: Int

    protected final override fun inflate() {
        // Clearing the old children first means repeated calls replace the content rather than
        // stacking it.
        promptContainer.removeAllViewsInLayout()
        val inflater = context.layoutInflater
        inflater.inflate(
            promptLayoutId,
            promptContainer,
            true
        )
        clearThemeables()
    }

    init {
        promptContainer = findViewById(R.id.prompt_container) as FrameLayout

        // Ensures overlay clicks don't pass through
        promptContainer.setOnClickListener { }

        promptBackground.setOnClickListener {
            if (isPromptBackgroundClosing)
                fadeOut()
        }

        // Must run after promptContainer is assigned, because setBackgroundTheme reads that
        // container's background.
        setBackgroundTheme(theme)
    }

    /**
     * The setter keeps the container and backdrop colours in step with theme changes.
     */
    override var theme: Theme
    get() {
        return super.theme
    }
    set(theme) {
        super.theme = theme
        setBackgroundTheme(theme)
    }

    override fun afterFadeIn() {
        unlockUi()
    }

    override fun afterFadeOut() {
        unlockUi()
    }

    override fun beforeFadeIn() {
        lockUi()
    }

    /**
     * Fade-out takes no lock, but its end still calls unlockUi.
     */
    override fun beforeFadeOut() {

    }

    fun show() {
        fadeIn()
    }

    override fun fadeIn(listener: Animation.AnimationListener?, fadeDuration: Int) {
        super.fadeIn(listener, fadeDuration)

        // Starts the overlay transparent, visible and 50dp below its resting place, then animates
        // it to full opacity at offset 0.
        promptContainer.setAlpha(1f)
        rootView.setAlpha(0f)
        rootView.setVisibility(View.VISIBLE)
        rootView.setTranslationY(Utils.dpToPx(50f, context))
        rootView.animate()
            .setDuration(fadeDuration.toLong())
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .translationY(0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    beforeFadeIn()
                    listener?.onAnimationStart(null)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Set only when the slide-in finishes, so the prompt stays inactive while it
                    // is animating.
                    isActive = true
                    listener?.onAnimationEnd(null)
                    afterFadeIn()
                }

                // On cancel no hook runs, so afterFadeIn and the isActive update are skipped.
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {
                    listener?.onAnimationRepeat(null)
                }
            })
    }

    /**
     * Mirrors fadeIn: the overlay slides down 50dp and fades to 0 with an accelerating curve.
     */
    override fun fadeOut(listener: Animation.AnimationListener?, fadeDuration: Int) {
        rootView.animate()
            .translationY(Utils.dpToPx(50f, context))
            .alpha(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(fadeDuration.toLong())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    beforeFadeOut()
                    // A new ScaleAnimation is built for each callback to pass as the Animation
                    // argument.
                    listener?.onAnimationStart(ScaleAnimation(context, null))
                    isActive = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener?.onAnimationEnd(ScaleAnimation(context, null))
                    // GONE after the fade, so the hidden overlay takes no layout space and gets no
                    // touches.
                    rootView.setVisibility(View.GONE)
                    afterFadeOut()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {
                    listener?.onAnimationRepeat(ScaleAnimation(context, null))
                }
            })
    }

    private fun setBackgroundTheme(theme: Theme) {
        // The cast requires the container layout to give it a GradientDrawable background.
        val background = promptContainer.background as GradientDrawable
        background.setColor(theme.getColor(ThemeColor.BACKGROUND))
        background.setStroke(
            Utils.dpToPx(STROKE_WIDTH_DP, context).toInt(),
            theme.getColor(ThemeColor.BORDER_IDLE)
        )
        val topColor: Int = theme.getColor(ThemeColor.STATUS_BAR)
        val bottomColor: Int = Color.parseColor("#00000000")
        // BOTTOM_TOP places the status-bar colour at the bottom edge, fading to fully transparent
        // at the top.
        val gd =
            GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(topColor, bottomColor))
        promptBackground.setBackground(gd)
    }
}
