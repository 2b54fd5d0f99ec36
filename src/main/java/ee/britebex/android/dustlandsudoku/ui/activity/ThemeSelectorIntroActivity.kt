/*
 * Runs the intro that asks the player to try the theme selector before moving on. onCreate binds
 * the heading, text, button and arrow views and registers them for theming. Pressing done checks
 * the isThemeSelectorUsed flag, which is set from outside. If the flag is set, the intro is marked
 * as shown, a pass event is logged and the screen goes to the main menu. Otherwise a prompt event
 * is logged and a message asks the player to change the theme first.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.os.Bundle
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.intro.setIntroShown
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs
import ee.britebex.android.dustlandsudoku.view.arrow.ArrowView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class ThemeSelectorIntroActivity(args: ActivityArgs, theme: Theme) : Activity(args, theme) {

    companion object {
        private val TAG: String = ThemeSelectorIntroActivity::class.java.simpleName
    }

    override val activityLayoutId: Int
        get() = R.layout.theme_selector_intro

    override val isExitable: Boolean
        get() = true

    private lateinit var headingTextView: TextView
    private lateinit var introTextView: TextView
    private lateinit var doneButton: ButtonView
    private lateinit var arrowView: ArrowView

    /**
     * Stays false until outside code sets it, so done keeps showing the prompt until then.
     */
    var isThemeSelectorUsed = false

    /**
     * The casts assume the layout declares these ids with these exact view types; a mismatch
     * throws here.
     */
    override fun onCreate() {
        headingTextView = findViewById(R.id.theme_selector_intro_heading) as TextView
        introTextView = findViewById(R.id.theme_selector_intro_text) as TextView
        doneButton = findViewById(R.id.theme_selector_intro_button) as ButtonView
        arrowView = findViewById(R.id.theme_selector_intro_arrow) as ArrowView

        addThemeables(headingTextView, introTextView, doneButton, arrowView)

        doneButton.setOnClickListener { onDoneButtonClicked() }
    }

    private fun onDoneButtonClicked() {
        if (isThemeSelectorUsed) {
            // The intro is marked as shown under the key from the intro_theme_selector string
            // resource, before navigation.
            setIntroShown(context.getString(R.string.intro_theme_selector), true, context)
            logIntroPass()
            navigateTo(Navigatable.MAIN_MENU)
        } else {
            logIntroPrompt()
            promptThemeSelectorUsage()
        }
    }

    /**
     * Only the message and okay label are given; the two remaining arguments are null.
     */
    private fun promptThemeSelectorUsage() {
        prompt(
            SimplePromptArgs(
                getString(R.string.prompt_message_change_theme),
                getString(R.string.prompt_okay),
                null,
                null
            )
        )
    }

    private fun logIntroPrompt() {
        val bundle = getIntroBundle()
        logAnalyticsEvent(getString(R.string.analytic_log_intro_prompt), bundle)
    }

    private fun logIntroPass() {
        val bundle = getIntroBundle()
        logAnalyticsEvent(getString(R.string.analytic_log_intro_pass), bundle)
    }

    /**
     * Both analytics events share this bundle, which names the intro with one string parameter, so
     * the pass and prompt events can be grouped by intro.
     */
    private fun getIntroBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(
            getString(R.string.analytic_param_intro),
            getString(R.string.analytic_intro_theme)
        )
        return bundle
    }
}
