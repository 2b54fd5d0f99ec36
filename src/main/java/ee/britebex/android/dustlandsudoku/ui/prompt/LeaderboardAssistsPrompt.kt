/*
 * Shows a prompt with three on/off bubbles whose starting states come from myArgs, and lets the
 * user flip each one by tapping its row. onCreate looks up the views, seeds the bubbles, wires the
 * clicks and registers views for theming. The bubbles themselves hold the pending choices, and
 * nothing leaves the prompt until apply hands all three states to myArgs.onApply and fades out.
 * Cancel only fades out, so any toggles made are dropped.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.view.View

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.bubble.BubbleView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class LeaderboardAssistsPrompt(
    args: PromptArgs,
    val myArgs: LeaderboardAssistsPromptArgs,
    theme: Theme
) : Prompt(args, theme) {
    override val promptLayoutId = R.layout.leaderboard_assists_prompt

    private lateinit var titleText: TextView
    private lateinit var subText: TextView
    private lateinit var highlightDigitContainer: View
    private lateinit var highlightDigitText: TextView
    private lateinit var highlightDigitBubble: BubbleView
    private lateinit var remainingDigitCountContainer: View
    private lateinit var remainingDigitCountText: TextView
    private lateinit var remainingDigitCountBubble: BubbleView
    private lateinit var automaticPencilRemovalContainer: View
    private lateinit var automaticPencilRemovalText: TextView
    private lateinit var automaticPencilRemovalBubble: BubbleView
    private lateinit var cancelButton: ButtonView
    private lateinit var applyButton: ButtonView

    /**
     * findViews has to run first, since the later steps read lateinit fields that throw if read
     * before they are assigned.
     */
    override fun onCreate() {
        findViews()
        setBubbleStatuses()
        setListeners()
        addItsThemeables()
    }

    private fun findViews() {
        // A view whose class does not match its cast makes the cast throw ClassCastException here.
        titleText = findViewById(R.id.leaderboard_assists_prompt_title) as TextView
        subText = findViewById(R.id.leaderboard_assists_prompt_subtext) as TextView

        // The row containers stay plain Views because they are only used as click targets.
        highlightDigitContainer = findViewById(R.id.highlight_digit_container)
        highlightDigitText = findViewById(R.id.highlight_digit_text) as TextView
        highlightDigitBubble = findViewById(R.id.highlight_digit_bubble) as BubbleView
        remainingDigitCountContainer = findViewById(R.id.remaining_digit_count_container)
        remainingDigitCountText = findViewById(R.id.remaining_digit_count_text) as TextView
        remainingDigitCountBubble = findViewById(R.id.remaining_digit_count_bubble) as BubbleView
        automaticPencilRemovalContainer = findViewById(R.id.automatic_pencil_removal_container)
        automaticPencilRemovalText = findViewById(R.id.automatic_pencil_removal_text) as TextView
        automaticPencilRemovalBubble = findViewById(R.id.automatic_pencil_removal_bubble) as BubbleView

        cancelButton = findViewById(R.id.leaderboard_assists_prompt_cancel) as ButtonView
        applyButton = findViewById(R.id.leaderboard_assists_prompt_apply) as ButtonView
    }

    /**
     * Each bubble's isActive is both its shown state and the pending choice read back on apply.
     */
    private fun setBubbleStatuses() {
        highlightDigitBubble.isActive = myArgs.isHighlightDigitEnabled
        remainingDigitCountBubble.isActive = myArgs.isRemainingDigitCountEnabled
        automaticPencilRemovalBubble.isActive = myArgs.isAutomaticPencilRemovalEnabled
    }

    private fun setListeners() {
        // A tap anywhere in a row flips its bubble, so a bubble seeded true reads false after one
        // tap and true again after two.
        highlightDigitContainer.setOnClickListener {
            highlightDigitBubble.isActive = !highlightDigitBubble.isActive
        }
        remainingDigitCountContainer.setOnClickListener {
            remainingDigitCountBubble.isActive = !remainingDigitCountBubble.isActive
        }
        automaticPencilRemovalContainer.setOnClickListener {
            automaticPencilRemovalBubble.isActive = !automaticPencilRemovalBubble.isActive
        }
        cancelButton.setOnClickListener {
            fadeOut()
        }
        applyButton.setOnClickListener {
            // The arguments go in the order highlight, remaining count, pencil removal; the
            // callback runs before fadeOut starts.
            myArgs.onApply(
                highlightDigitBubble.isActive,
                remainingDigitCountBubble.isActive,
                automaticPencilRemovalBubble.isActive
            )
            fadeOut()
        }
    }

    /**
     * Only the texts, bubbles and buttons are registered for theming, not the row containers.
     */
    private fun addItsThemeables() {
        addThemeables(
            titleText,
            subText,
            highlightDigitText,
            highlightDigitBubble,
            remainingDigitCountText,
            remainingDigitCountBubble,
            automaticPencilRemovalText,
            automaticPencilRemovalBubble,
            cancelButton,
            applyButton
        )
    }
}
