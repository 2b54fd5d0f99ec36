/*
 * Lets the user adjust a layout's width, height and position with three sliders. Each slider
 * change goes to the listener taken from LayoutSettingsPromptArgs as it happens, and apply sends
 * all three final values at once. onCreate binds the views, seeds the sliders from the initial
 * args and hides each row the args disallow; if every row is hidden, a fail panel replaces the
 * settings. Apply cross-fades the settings into a saved panel, reports the values and fades out
 * after 300 ms, while beforeFadeOut reports onClose.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.graphics.PorterDuff
import android.os.Handler
import android.view.View
import android.widget.ImageView
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.slider.Slider
import ee.britebex.android.dustlandsudoku.view.text.TextView

class LayoutSettingsPrompt(args: PromptArgs,
                           private val promptArgs: LayoutSettingsPromptArgs,
                           theme: Theme) : Prompt(args, theme) {

    override val promptLayoutId = R.layout.layout_settings_prompt

    private lateinit var settingsContent: View
    private lateinit var widthText: TextView
    private lateinit var widthSlider: Slider
    private lateinit var heightText: TextView
    private lateinit var heightSlider: Slider
    private lateinit var positionText: TextView
    private lateinit var positionSlider: Slider
    private lateinit var cancelButton: ButtonView
    private lateinit var applyButton: ButtonView

    private lateinit var savedContent: View
    private lateinit var savedIcon: ImageView

    private lateinit var failContent: View
    private lateinit var failText: TextView
    private lateinit var okayButton: ButtonView

    /**
     * Captured once from promptArgs; the slider callbacks, the apply button and beforeFadeOut all
     * report to this one instance.
     */
    internal val listener = promptArgs.listener

    /**
     * setupViews must run first, because refreshSavedIconTheme and every later step read the
     * lateinit views it assigns.
     */
    override fun onCreate() {
        setupViews()
        refreshSavedIconTheme()
        setupSliders()
        setupVisibilities()
        setupButtons()

        // Cleared so the background does not close the prompt; the cancel, apply and okay buttons
        // each call fadeOut.
        isPromptBackgroundClosing = false

        addItsThemeables()
    }

    override fun beforeFadeOut() {
        super.beforeFadeOut()
        listener.onClose()
    }

    /**
     * savedIcon is an ImageView outside the themeables list, so every theme change must re-tint it
     * here.
     */
    override var theme: Theme
        get() = super.theme
        set(value) {
            super.theme = value
            refreshSavedIconTheme()
        }

    private fun setupViews() {
        settingsContent = findViewById(R.id.layout_settings_prompt_settings)
        widthText = findViewById(R.id.width_text) as TextView
        widthSlider = findViewById(R.id.width_slider) as Slider
        heightText = findViewById(R.id.height_text) as TextView
        heightSlider = findViewById(R.id.height_slider) as Slider
        positionText = findViewById(R.id.position_text) as TextView
        positionSlider = findViewById(R.id.position_slider) as Slider
        cancelButton = findViewById(R.id.cancel_button) as ButtonView
        applyButton = findViewById(R.id.apply_button) as ButtonView

        savedContent = findViewById(R.id.layout_settings_prompt_saved)
        savedIcon = findViewById(R.id.layout_settings_saved_icon) as ImageView

        failContent = findViewById(R.id.layout_settings_prompt_not_available)
        failText = findViewById(R.id.layout_settings_fail_text) as TextView
        okayButton = findViewById(R.id.okay_button) as ButtonView
    }

    private fun setupSliders() {
        widthSlider.onKnobGrabbed = { onKnobGrabbed() }
        heightSlider.onKnobGrabbed = { onKnobGrabbed() }
        positionSlider.onKnobGrabbed = { onKnobGrabbed() }

        widthSlider.onKnobReleased = { onKnobReleased() }
        heightSlider.onKnobReleased = { onKnobReleased() }
        positionSlider.onKnobReleased = { onKnobReleased() }

        // These fire per value change, separately from onApply, so the listener can preview a
        // layout before it is applied.
        widthSlider.onValueChanged = { listener.onWidthChanged(it) }
        heightSlider.onValueChanged = { listener.onHeightChanged(it) }
        positionSlider.onValueChanged = { listener.onPositionChanged(it) }

        // Assigned after the callbacks are attached, so if setting a value fires onValueChanged,
        // the listener also receives the initial values.
        widthSlider.value = promptArgs.initialWidth
        heightSlider.value = promptArgs.initialHeight
        positionSlider.value = promptArgs.initialPosition
    }

    private fun setupVisibilities() {
        // Example: with only height allowed, the width and position rows become GONE, atLeastOne
        // ends true and the settings stay visible. With all three disallowed, it stays false.
        var atLeastOne = false
        if (!promptArgs.isWidthAllowed) {
            widthText.visibility = View.GONE
            widthSlider.visibility = View.GONE
        } else atLeastOne = true
        if (!promptArgs.isHeightAllowed) {
            heightText.visibility = View.GONE
            heightSlider.visibility = View.GONE
        } else atLeastOne = true
        if (!promptArgs.isPositionAllowed) {
            positionText.visibility = View.GONE
            positionSlider.visibility = View.GONE
        } else atLeastOne = true

        if (!atLeastOne) {
            // show the fail dialog because nothing can be changed.
            failContent.visibility = View.VISIBLE
            settingsContent.visibility = View.GONE
        }
    }

    private fun setupButtons() {
        applyButton.setOnClickListener {
            // onApply runs only after both showSaving animations finish, so the saved panel is
            // fully shown when the values are reported.
            showSaving {
                listener.onApply(
                    widthSlider.value,
                    heightSlider.value,
                    positionSlider.value)
                // Handler() binds to the looper of the click thread. The 300 ms delay keeps the
                // saved panel on screen before the prompt closes.
                Handler().postDelayed({ fadeOut() }, 300)
            }
        }
        cancelButton.setOnClickListener {
            fadeOut()
        }

        okayButton.setOnClickListener {
            fadeOut()
        }
    }

    /**
     * Called once in onCreate, after setupViews, and again from the theme setter on every change.
     */
    private fun refreshSavedIconTheme() {
        val fgColor = theme.getColor(ThemeColor.FONT_PRIMARY)
        // MULTIPLY tints the icon with the theme's primary font colour.
        savedIcon.setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
    }

    private fun addItsThemeables() {
        // savedIcon is left out on purpose; refreshSavedIconTheme tints it instead.
        addThemeables(
            widthText, widthSlider,
            heightText, heightSlider,
            positionText, positionSlider,
            cancelButton, applyButton,
            failText, okayButton
        )
    }

    /*
    UI listeners
     */

    private fun onKnobGrabbed() {
        // Dims the whole prompt while any knob is held, so the content behind shows through during
        // adjustment.
        promptContainer.animate().alpha(0.4f).start()
    }

    private fun onKnobReleased() {
        promptContainer.animate().alpha(1f).start()
    }

    internal fun showSaving(onEnd: () -> Unit) {
        // Chain: the settings fade to alpha 0, then savedContent is reset to alpha 0, made visible
        // and faded to 1, and only then does onEnd run.
        settingsContent.animate()
            .alpha(0f)
            .withEndAction {
                savedContent.apply {
                    alpha = 0f
                    visibility = View.VISIBLE
                    animate()
                        .alpha(1f)
                        .withEndAction(onEnd)
                }
            }
    }

    /**
     * Receives the live slider values, the final triple on apply, and onClose on every fade-out.
     */
    interface LayoutSettingsChangedListener {
        fun onWidthChanged(value: Float)
        fun onHeightChanged(value: Float)
        fun onPositionChanged(value: Float)
        fun onApply(width: Float, height: Float, position: Float)
        fun onClose()
    }
}
