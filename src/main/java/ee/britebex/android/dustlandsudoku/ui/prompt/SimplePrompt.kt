/*
 * Shows a themed prompt with a message, a positive button and an optional negative button, filled
 * from a SimplePromptArgs whose values are read at construction. onCreate looks up the three views
 * in the inflated layout, fills them and registers each one as a themeable. Both buttons close the
 * prompt by fading out, and only the positive button also runs a listener supplied by the caller.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.view.View
import android.view.animation.Animation
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class SimplePrompt(
    args: PromptArgs,
    simplePromptArgs: SimplePromptArgs,
    theme: Theme
) : Prompt(args, theme) {

    override val promptLayoutId = R.layout.simple_prompt

    private lateinit var positiveButton: ButtonView
    private lateinit var negativeButton: ButtonView
    private lateinit var messageView: TextView

    /**
     * These values are read once here, so changing the var fields of the SimplePromptArgs
     * afterwards does not affect this prompt.
     */
    private val text: String = simplePromptArgs.text
    private val positiveAction: String = simplePromptArgs.positiveAction
    private val negativeAction: String? = simplePromptArgs.negativeAction
    private val positiveListener: View.OnClickListener? = simplePromptArgs.positiveListener

    /**
     * This must run before any setup method, because the lateinit views throw if they are read
     * before being assigned.
     */
    override fun onCreate() {
        // The non-null cast throws if the id is missing from the layout or belongs to a different
        // view type.
        positiveButton = findViewById(R.id.prompt_positive_button) as ButtonView
        negativeButton = findViewById(R.id.prompt_negative_button) as ButtonView
        messageView = findViewById(R.id.prompt_message) as TextView

        setupPositiveButton(positiveAction, positiveListener)
        setupNegativeButton(negativeAction)
        setupMessage(text)
    }

    private fun setupPositiveButton(text: String, listener: View.OnClickListener?) {
        positiveButton.text = text
        positiveButton.setOnClickListener { view ->
            // The listener is invoked as soon as the fade-out begins
            fadeOut(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // If the listener is null, the button only closes the prompt.
                    listener?.onClick(view)
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {}
            })
        }

        addThemeables(positiveButton)
    }

    private fun setupNegativeButton(text: String?) {
        negativeButton.setOnClickListener { fadeOut() }

        addThemeables(negativeButton)

        // A null label hides the button with GONE, so it takes no layout space. Otherwise the
        // button is shown and labelled.
        if(text == null) {
            negativeButton.visibility = View.GONE
        } else {
            negativeButton.visibility = View.VISIBLE
            negativeButton.text = text
        }
    }

    private fun setupMessage(text: String) {
        messageView.text = text

        addThemeables(messageView)
    }
}
