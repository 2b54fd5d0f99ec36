/*
 * Shows the recorded solve times for one difficulty and one combination of assist settings, and
 * lets the player delete single entries. onCreate binds the views, sets the assist bubbles from
 * saved settings, switches validation on, and loads the first list through getSudokuTimes with
 * arguments built by getTimeArgs. Changing the difficulty, the assists prompt or the validation
 * toggle updates that state and calls refreshListView, which fades the list out, reloads it and
 * fades it back in. A row's delete button asks for confirmation, deletes the time from storage,
 * fades and collapses the row, and then reloads the list.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ArrayAdapter
import android.widget.ListView
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.getSelectedDifficulty
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.data.settings.loadSetting
import ee.britebex.android.dustlandsudoku.data.times.SudokuTime
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs
import ee.britebex.android.dustlandsudoku.data.times.deleteSudokuTimeWithId
import ee.britebex.android.dustlandsudoku.data.times.getSudokuTimes
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardAssistsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs
import ee.britebex.android.dustlandsudoku.view.bubble.BubbleView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.swipeselector.SwipeSelectorView
import ee.britebex.android.dustlandsudoku.view.text.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LeaderboardActivity(args: ActivityArgs, theme: Theme) : Activity(args, theme) {

    override val activityLayoutId = R.layout.leaderboard
    override val isExitable = false

    private lateinit var titleText: TextView
    private lateinit var difficultySelector: SwipeSelectorView
    private lateinit var listView: ListView
    private lateinit var noTimesText: TextView
    private lateinit var leaderboardContainer: View

    private lateinit var assistsText: TextView
    private lateinit var highlightBubble: BubbleView
    private lateinit var remainingDigitBubble: BubbleView
    private lateinit var automaticPencilBubble: BubbleView
    private lateinit var validationText: TextView
    private lateinit var validationBubble: BubbleView
    private lateinit var assistContainer: View
    private lateinit var validationContainer: View

    /**
     * Starts from the saved difficulty selection and is replaced each time the selector reports a
     * change; getTimeArgs reads it for every reload.
     */
    private var activeDifficulty: SudokuDifficulty = getSelectedDifficulty(context)
    /**
     * sudokuTimes and adapter are replaced together on each reload, so checks of adapter.isEmpty
     * made after a reload see the new data.
     */
    private lateinit var sudokuTimes: List<SudokuTime>
    private lateinit var adapter: LeaderboardAdapter

    override fun onCreate() {

        addLeaderBoardTips()
        titleText = findViewById(R.id.leaderboard_activity_title) as TextView
        difficultySelector = findViewById(R.id.leaderboard_difficulty_selector) as SwipeSelectorView
        listView = findViewById(R.id.leaderboard_activity_list_view) as ListView
        noTimesText = findViewById(R.id.leaderboard_no_times_text) as TextView
        leaderboardContainer = findViewById(R.id.leaderboard_container)
        assistsText = findViewById(R.id.leaderboard_assists_text) as TextView
        highlightBubble = findViewById(R.id.leaderboard_highlight_bubble) as BubbleView
        remainingDigitBubble = findViewById(R.id.leaderboard_remaining_digit_bubble) as BubbleView
        automaticPencilBubble = findViewById(R.id.leaderboard_automatic_pencil_bubble) as BubbleView
        assistContainer = findViewById(R.id.assist_indicator_container)
        validationContainer = findViewById(R.id.validation_indicator_container)

        // The bubble states, not the stored settings, are what getTimeArgs reads as the filter, so
        // later changes made on this screen only touch the bubbles.
        highlightBubble.isActive = loadSetting(R.string.settings_show_same_digits)
        remainingDigitBubble.isActive = loadSetting(R.string.settings_show_remaining_digits)
        automaticPencilBubble.isActive = loadSetting(R.string.settings_automatic_pencil_value_removal)
        validationText = findViewById(R.id.leaderboard_validation_text) as TextView
        validationBubble = findViewById(R.id.leaderboard_validation_bubble) as BubbleView
        // Validation is not read from settings and always starts switched on.
        validationBubble.isActive = true

        sudokuTimes = getSudokuTimes(getTimeArgs(), context)
        adapter = LeaderboardAdapter(context, R.layout.leaderboard_element, sudokuTimes)
        listView.adapter = adapter
        // Unlike refreshListView, only the empty case changes visibility here.
        if (adapter.isEmpty) {
            listView.visibility = View.GONE
            noTimesText.visibility = View.VISIBLE
        }
        // This runs after the adapter exists, because a selection change leads to refreshListView,
        // which uses adapter and the other views.
        setupDifficultySelector()

        assistContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onAssistContainerClicked()
            }
        })
        validationContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onValidationContainerClicked()
            }
        })
        addItsThemeables()
    }

    private fun addLeaderBoardTips() {
        // The tips text view is only registered for theming and is not kept in a field.
        val tvLeaderboardTips = findViewById(com.chengzipie.sudoku.R.id.tvLeaderboardTips) as TextView
        addThemeables(tvLeaderboardTips)
    }

    /**
     * Values are passed by position, in this order: difficulty, same-digit highlight, remaining
     * digits, automatic pencil removal, validation.
     */
    private fun getTimeArgs(): SudokuTimeArgs {
        return SudokuTimeArgs(activeDifficulty,
                              highlightBubble.isActive,
                              remainingDigitBubble.isActive,
                              automaticPencilBubble.isActive,
                              validationBubble.isActive)
    }

    override fun onBackPressed() {
        navigateTo(Navigatable.MAIN_MENU)
    }

    private fun onAssistContainerClicked() {
        // The prompt gets the current three assist states. Its callback writes the chosen values
        // back into the bubbles and then reloads, so the next query uses them.
        leaderboardAssistsPrompt(LeaderboardAssistsPromptArgs(highlightBubble.isActive,
                                                              remainingDigitBubble.isActive,
                                                              automaticPencilBubble.isActive,
                                                              { show_same_digits_val, show_remaining_digits_val, automatic_pencil_val ->
                                                                  highlightBubble.isActive = show_same_digits_val
                                                                  remainingDigitBubble.isActive = show_remaining_digits_val
                                                                  automaticPencilBubble.isActive =
                                                                          automatic_pencil_val
                                                                  refreshListView()
                                                              }))
    }

    private fun onValidationContainerClicked() {
        // Each click flips the validation filter and reloads, so two clicks bring back the first
        // list.
        validationBubble.isActive = !validationBubble.isActive
        refreshListView()
    }

    private fun addItsThemeables() {
        addThemeables(titleText,
                      difficultySelector,
                      noTimesText,
                      assistsText,
                      highlightBubble,
                      remainingDigitBubble,
                      automaticPencilBubble,
                      validationText,
                      validationBubble)
    }

    private fun setupDifficultySelector() {
        // The saved index is applied only after the listener and labels are set, so the label is
        // there to show and onDifficultyChanged is reachable.
        val difficultyIndex: Int = loadSelectorPosition(R.string.selector_difficulty, context)
        difficultySelector.setOnSelectionChangedListener(object : SwipeSelectorView.OnSelectionChangedListener {
            override fun onSelectionChanged(index: Int) {
                onDifficultyChanged(index)
            }
        })
        val labels = resources.getStringArray(R.array.difficulty_selector_labels)
        difficultySelector.setLabels(labels)
        difficultySelector.setSelection(difficultyIndex)
    }

    private fun onDifficultyChanged(difficultyIndex: Int) {
        // Any index outside 0 to 4 maps to SudokuDifficulty.NONE.
        activeDifficulty = getDifficultyFromIndex(difficultyIndex)
        refreshListView()
    }

    /**
     * Shadows the imported two-argument loadSetting. The call inside resolves to that import by
     * its arity, so it does not recurse.
     */
    private fun loadSetting(settingId: Int): Boolean {
        return loadSetting(settingId, context)
    }

    /**
     * The steps are chained. The container fades to alpha 0, then the end action hides it, swaps
     * in new data, sets both list and empty-text visibility for either case, and fades it back in.
     * Posting through runOnUiThread keeps the view work on the UI thread.
     */
    private fun refreshListView() {
        runOnUiThread(object : Runnable {
            override fun run() {
                leaderboardContainer.animate().alpha(0f).withEndAction(object : Runnable {
                    override fun run() {
                        leaderboardContainer.visibility = View.INVISIBLE
                        refreshListViewContent()
                        if (adapter.isEmpty) {
                            listView.visibility = View.GONE
                            noTimesText.visibility = View.VISIBLE
                        } else {
                            listView.visibility = View.VISIBLE
                            noTimesText.visibility = View.GONE
                        }
                        fadeInLeaderboardContainer()
                    }
                }).start()
            }
        })
    }

    /**
     * A new adapter is built instead of changing the old one. clearThemeables discards the
     * registrations, including those added by rows in getView, and the screen's fixed views are
     * then registered again.
     */
    private fun refreshListViewContent() {
        sudokuTimes = getSudokuTimes(getTimeArgs(), context)
        adapter = LeaderboardAdapter(context, R.layout.leaderboard_element, sudokuTimes)

        clearThemeables()
        addItsThemeables()

        listView.adapter = adapter
    }

    private fun fadeInLeaderboardContainer() {
        leaderboardContainer.visibility = View.VISIBLE
        // Alpha is reset to 0 before the fade, so the fade-in starts from transparent whatever
        // state the view was in. setListener(null) removes any listener left on the view's shared
        // animator.
        leaderboardContainer.alpha = 0f
        leaderboardContainer.animate().alpha(1f).setListener(null).start()
    }

    /**
     * The order must match the labels in difficulty_selector_labels.
     */
    private fun getDifficultyFromIndex(index: Int): SudokuDifficulty {
        when (index) {
            0 -> return SudokuDifficulty.VERY_EASY
            1 -> return SudokuDifficulty.EASY
            2 -> return SudokuDifficulty.MEDIUM
            3 -> return SudokuDifficulty.HARD
            4 -> return SudokuDifficulty.VERY_HARD
            else -> return SudokuDifficulty.NONE
        }
    }

    /**
     * time is taken as milliseconds since the epoch. The pattern comes from a string resource and
     * is formatted with Locale.CHINA.
     */
    private fun getDateString(time: Long): String {
        val datePattern = resources.getString(R.string.leaderboard_date_format)
        val dateFormat = SimpleDateFormat(datePattern, Locale.CHINA)
        return dateFormat.format(Date(time))
    }

    /**
     * duration is in milliseconds, and zero-valued leading units are left out. Example: 3,723,000
     * gives seconds 3723 % 60 = 3, minutes 62 % 60 = 2 and hours 1, so the hour format is chosen.
     */
    private fun getTimeString(duration: Long): String {
        val seconds = (duration / 1000 % 60).toInt()
        val minutes = (duration / (1000 * 60) % 60).toInt()
        val hours = (duration / (1000 * 60 * 60) % 24).toInt()
        val days = (duration / (1000 * 60 * 60 * 24)).toInt()
        if (days > 0) {
            return String.format("%d天 %d时 %d分 %d秒", days, hours, minutes, seconds)
        } else if (hours > 0) {
            return String.format("%d时 %d分 %d秒", hours, minutes, seconds)
        } else if (minutes > 0) {
            return String.format("%d分 %d秒", minutes, seconds)
        } else {
            return String.format("%d秒", seconds)
        }
    }

    /**
     * On confirmation the time is deleted from storage before the row animates. The reload at the
     * end of the collapse animation then leaves the deleted entry out.
     */
    private fun promptTimeDeletion(itemPosition: Int, timeId: Int) {
        prompt(SimplePromptArgs(getString(R.string.prompt_delete_time_text),
                                getString(R.string.prompt_delete),
                                getString(R.string.prompt_cancel),
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        deleteTime(timeId)
                                        animateListItemAway(itemPosition)
                                    }
                                }))
    }

    /**
     * When the row is not attached to the list, listItem is null and the method returns without
     * animating or reloading.
     */
    private fun animateListItemAway(itemPosition: Int) { // capture item
        // child views are indexed relative to the first visible row
        val listItem = listView.getChildAt(itemPosition - listView.firstVisiblePosition)
        if (listItem != null) { // fade out item
            animateListItemFadeOut(listItem, object : Runnable { // run after fade out
                override fun run() { // collapse item
                    animateListItemCollapse(listItem)
                }
            })
        }
    }

    private fun animateListItemFadeOut(listItem: View, afterAnimation: Runnable) {
        // The listener is cleared so that only afterAnimation runs when this fade ends.
        listItem.animate().alpha(0f).setListener(null).withEndAction(afterAnimation).start()
    }

    private fun animateListItemCollapse(listItem: View) {
        // The height is taken before the animation starts, because the loop below overwrites
        // layoutParams.height on each frame.
        val originalHeight = listItem.measuredHeight.toFloat()

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Near the end the row is hidden with GONE, not given a computed height.
                if (interpolatedTime > 0.99f) {
                    listItem.visibility = View.GONE
                } else {
                    val params = listItem.layoutParams
                    // Example: with originalHeight 100 and interpolatedTime 0.5, shrink = 1 - 50 =
                    // -49, so the height becomes 51.
                    val shrink = 1.0f - interpolatedTime * originalHeight
                    params.height = (originalHeight + shrink).toInt()
                    listItem.requestLayout()
                }
            }

            // Tells the animation framework that this animation changes the view's bounds, since
            // it resizes the row through layout.
            override fun willChangeBounds() = true
        }

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Once the row has collapsed, the list is reloaded from storage so the deleted
                // time is gone and ranks are renumbered. Deleting the last time shows the no-times
                // message.
                refreshListViewContent()
                if (adapter.isEmpty) {
                    listView.visibility = View.GONE
                    noTimesText.visibility = View.VISIBLE
                }
            }
        })

        // The collapse lasts 300 ms.
        animation.duration = 300

        listItem.startAnimation(animation)
    }

    private fun deleteTime(timeId: Int) {
        deleteSudokuTimeWithId(timeId, context)
    }

    /**
     * Inner, so rows can call the activity's formatting, prompt and theming methods.
     */
    internal inner class LeaderboardAdapter (context: Context,
                                             resource: Int,
                                             objects: List<SudokuTime>) :
            ArrayAdapter<SudokuTime>(context, resource, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when the list gives one. Otherwise a new row is inflated
            // without being attached to parent, as ListView requires.
            val newConvertView: View = convertView ?: inflateNewView(parent)

            val dateText: TextView = newConvertView.findViewById(R.id.leaderboard_element_date)
            dateText.theme = theme

            val timeText: TextView = newConvertView.findViewById(R.id.leaderboard_element_time)
            timeText.theme = theme

            val sudokuTime = getItem(position)

            if (sudokuTime != null) {
                // The rank is the 1-based position in the order given by getSudokuTimes. Position
                // 0 shows as "1. " followed by the formatted end date.
                dateText.text = "${position + 1}. " + getDateString(sudokuTime.timeEnded)
                timeText.text = getTimeString(sudokuTime.duration)

                val deleteButton: ButtonView = newConvertView.findViewById(R.id.leaderboard_element_delete)
                // The listener captures this row's position and the time's id. The deletion uses
                // the position to find the child view and the id to remove the stored time.
                deleteButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        promptTimeDeletion(position, sudokuTime.id)
                    }
                })

                // Each getView call registers the row's views again, so they follow later theme
                // changes until the next clearThemeables.
                addThemeables(dateText, timeText, deleteButton)

            }

            return newConvertView
        }

        /**
         * The row layout comes from the layout id written here, not from the resource passed to
         * the constructor.
         */
        private fun inflateNewView(parent: ViewGroup): View {
            return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                      R.layout.leaderboard_element,
                      parent,
                      false)
        }
    }
}
