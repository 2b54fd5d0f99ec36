/*
 * Shows a leaderboard dialog after a sudoku game: a random congratulation title, the difficulty,
 * bubbles for the three assists and validation, and a list of recorded times. The constructor
 * copies the time query, the active entry id and the close listener out of leaderboardArgs.
 * onCreate binds every view, loads the times for that query with getSudokuTimes and hands them to
 * the inner adapter. The adapter formats each row with getDateString and getTimeString, and it
 * highlights the row whose id equals activeId. The close button starts a fade-out, and
 * afterFadeOut notifies the listener.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import ee.britebex.android.dustlandsudoku.OnLeaderboardPromptClosedListener
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.times.SudokuTime
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs
import ee.britebex.android.dustlandsudoku.data.times.getSudokuTimes
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.Utils
import ee.britebex.android.dustlandsudoku.view.bubble.BubbleView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.text.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class LeaderboardPrompt(
    args: PromptArgs,
    leaderboardArgs: LeaderboardPromptArgs,
    theme: Theme
) : Prompt(args, theme) {

    override val promptLayoutId = R.layout.leaderboard_prompt

    /**
     * Query passed to getSudokuTimes; its assist, validation and difficulty fields also set the
     * header bubbles and label.
     */
    private val timeArgs: SudokuTimeArgs
    /**
     * Id of the entry to highlight in the list, compared against SudokuTime.id.
     */
    private val activeId: Int
    /**
     * May be null; then closing notifies nobody.
     */
    private var onLeaderboardClosedListener: OnLeaderboardPromptClosedListener?

    private lateinit var titleTextView: TextView
    /**
     * All lateinit views are assigned only in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var difficultyTextView: TextView
    private lateinit var assistsTextView: TextView
    private lateinit var assist1Bubble: BubbleView
    private lateinit var assist2Bubble: BubbleView
    private lateinit var assist3Bubble: BubbleView
    private lateinit var validationTextView: TextView
    private lateinit var validationBubble: BubbleView
    private lateinit var listView: ListView
    private lateinit var closeButton: ButtonView

    init {
        onLeaderboardClosedListener = leaderboardArgs.closeListener
        activeId = leaderboardArgs.activeId
        timeArgs = leaderboardArgs.sudokuTimeArgs
    }

    override fun onCreate() {
        titleTextView = findViewById(R.id.leaderboard_title) as TextView
        difficultyTextView = findViewById(R.id.leaderboard_prompt_difficulty) as TextView
        assistsTextView = findViewById(R.id.leaderboard_prompt_assists_text) as TextView
        assist1Bubble = findViewById(R.id.leaderboard_prompt_assist_1) as BubbleView
        assist2Bubble = findViewById(R.id.leaderboard_prompt_assist_2) as BubbleView
        assist3Bubble = findViewById(R.id.leaderboard_prompt_assist_3) as BubbleView
        validationTextView = findViewById(R.id.leaderboard_prompt_validation_text) as TextView
        validationBubble = findViewById(R.id.leaderboard_prompt_validation) as BubbleView
        addThemeables(
            difficultyTextView,
            assistsTextView,
            assist1Bubble, assist2Bubble, assist3Bubble,
            validationTextView, validationBubble
        )
        listView = findViewById(R.id.leaderboard_list) as ListView
        closeButton = findViewById(R.id.leaderboard_prompt_close) as ButtonView
        titleTextView.text = randomCongratulations
        addThemeables(titleTextView)


        // The list shows whatever getSudokuTimes returns, in that order, and rows are numbered
        // from 1 by position.
        val sudokuTimes = getSudokuTimes(timeArgs, context)
        val adapter = LeaderboardAdapter(context, R.layout.leaderboard_prompt_element, sudokuTimes)

        listView.adapter = adapter

        difficultyTextView.text = difficultyLabel
        // Each bubble reflects the flag in the same timeArgs used to load the list.
        assist1Bubble.isActive = timeArgs.isDigitHighlight
        assist2Bubble.isActive = timeArgs.isRemainingDigit
        assist3Bubble.isActive = timeArgs.isAutomaticPencilRemoval

        validationBubble.isActive = timeArgs.isValidated

        addThemeables(closeButton)
        // The click only starts the fade; the listener is called later from afterFadeOut.
        closeButton.setOnClickListener { fadeOut() }
    }

    /**
     * Runs the base hook first, then notifies the listener if one was given.
     */
    override fun afterFadeOut() {
        super.afterFadeOut()
        if (onLeaderboardClosedListener != null) {
            onLeaderboardClosedListener!!.onLeaderboardClosed()
        }
    }

    /**
     * Built anew on each read: the localized difficulty name is inserted into the resource
     * template through String.format.
     */
    private val difficultyLabel: String
        get() {
            val difficultyLabel = Utils.getDifficultyLabel(context, timeArgs.difficulty)
            val template = context.getString(R.string.leaderboard_prompt_difficulty_template)
            return String.format(template, difficultyLabel)
        }

    /**
     * Picks a random entry. The array must be non-empty: a size of 0 makes the bound passed to
     * Random.nextInt equal 0, which throws IllegalArgumentException.
     */
    private val randomCongratulations: String
        get() {
            val congratulations = resources.getStringArray(R.array.congratulations)
            val index = getRandomInt(0, congratulations.size - 1)
            return congratulations[index]
        }

    /**
     * Formats an epoch-millisecond timestamp with the pattern from resources. Locale.US fixes the
     * month and day names, and the device's default time zone applies.
     */
    private fun getDateString(milliseconds: Long): String {
        val dateFormat = resources.getString(R.string.leaderboard_date_format)
        val format = SimpleDateFormat(dateFormat, Locale.US)
        return format.format(Date(milliseconds))
    }


    /**
     * Splits a duration into days, hours, minutes and seconds and leaves out leading zero units.
     * For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds and takes the hours branch.
     * Hours wrap at 24 because days carry the rest, and days are not capped.
     */
    private fun getTimeString(milliseconds: Long): String {
        var seconds = (milliseconds / 1000 % 60).toInt()
        var minutes = (milliseconds / (1000 * 60) % 60).toInt()
        var hours = (milliseconds / (1000 * 60 * 60) % 24).toInt()
        var days = (milliseconds / (1000 * 60 * 60 * 24)).toInt()

        if (days > 0) return String.format(
            "%d天 %d时 %d分 %d秒",
            days,
            hours,
            minutes,
            seconds
        )
        if (hours > 0) return String.format("%d时 %d分 %d秒", hours, minutes, seconds)
        if (minutes > 0) return String.format("%d分 %d秒", minutes, seconds)
        return String.format("%d秒", seconds)
    }

    /**
     * Inclusive on both ends: getRandomInt(0, 4) calls nextInt(5) and returns 0 to 4.
     */
    private fun getRandomInt(min: Int, max: Int): Int {
        val random = Random()
        return random.nextInt(max + 1 - min) + min
    }

    /**
     * Inner so rows can use the prompt's theme, addThemeables, both formatters and activeId.
     */
    private inner class LeaderboardAdapter(
        context: Context,
        resource: Int,
        objects: List<SudokuTime>
    ) : ArrayAdapter<SudokuTime>(context, resource, objects) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // Reuses a recycled row when given one; only a fresh row is inflated.
            if (view == null) {
                view = inflateNewView(parent)
            }

            val dateTextView = view.findViewById<TextView>(R.id.leaderboard_element_date)
            dateTextView.theme = theme
            addThemeables(dateTextView)
            val timeTextView = view.findViewById<TextView>(R.id.leaderboard_element_time)
            timeTextView.theme = theme
            addThemeables(timeTextView)

            // Row text is left unchanged when the item is null.
            val sudokuTime = getItem(position)
            if (sudokuTime != null) {
                dateTextView.text = (position + 1).toString() + ". " + getDateString(sudokuTime.timeEnded)
                timeTextView.text = getTimeString(sudokuTime.duration)
                val isActive = sudokuTime.id == activeId
                // Rows that do not match are set unhighlighted explicitly, since a recycled view
                // may still carry a highlight from another position.
                dateTextView.setHighlighted(isActive)
                timeTextView.setHighlighted(isActive)
            }

            return view
        }

        private fun inflateNewView(parent: ViewGroup): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With attachToRoot false the ListView attaches the row itself, and parent only
            // supplies layout params.
            return inflater.inflate(R.layout.leaderboard_prompt_element, parent, false)
        }
    }
}
