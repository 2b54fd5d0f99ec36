/*
 * Runs one sudoku game on screen. It binds the board, digit picker, buttons and time counter to a
 * GameController and animates the board in. It then starts the clock, and on finish moves the
 * board into a post-game layout, saves the time and hands a leaderboard prompt to a listener. The
 * call chain is fadeIn, createLayout (inflate then onCreate), animateBoardIn, afterFadeIn,
 * startGame, animateGameStart and onGameStartAnimationEnd. Pausing or leaving mid-game stores an
 * UnfinishedSudoku with elapsed milliseconds, which later restarts the clock. The flags
 * isGameRunning, isAdInterval and isBackButtonEnabled are shared by lifecycle callbacks and
 * animation listeners, so their updates must keep the same order.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.chengzipie.AdListener
import com.chengzipie.AppManager

import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.OnLeaderboardPromptClosedListener
import ee.britebex.android.dustlandsudoku.OnLeaderboardPromptListener
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.getSelectedDifficulty
import ee.britebex.android.dustlandsudoku.data.ad.isTimeToShowAd
import ee.britebex.android.dustlandsudoku.data.ad.setAdSkipped
import ee.britebex.android.dustlandsudoku.data.ad.wasAdShownBeforeGame
import ee.britebex.android.dustlandsudoku.data.ad.setAdShownBeforeGame
import ee.britebex.android.dustlandsudoku.data.ad.updateAdLastShownTimestamp
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.data.selection.saveSelectorPosition
import ee.britebex.android.dustlandsudoku.data.settings.sudokuLayoutWidth
import ee.britebex.android.dustlandsudoku.data.settings.sudokuLayoutHeight
import ee.britebex.android.dustlandsudoku.data.settings.sudokuBoardBias
import ee.britebex.android.dustlandsudoku.data.settings.loadSetting
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.data.times.SudokuTime
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs
import ee.britebex.android.dustlandsudoku.data.times.addNewSudokuTime
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.loadUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.saveUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.deleteUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.gameplay.GameController
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs
import ee.britebex.android.dustlandsudoku.utils.isAdRemovalBought
import ee.britebex.android.dustlandsudoku.view.Utils
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.digitselection.DigitSelectionView
import ee.britebex.android.dustlandsudoku.view.sudokuboard.SudokuBoardView
import ee.britebex.android.dustlandsudoku.view.swipeselector.SwipeSelectorView
import ee.britebex.android.dustlandsudoku.view.text.TextView
import ee.britebex.android.dustlandsudoku.view.timecounter.TimeCounter

/**
 * Game screen that takes its first puzzle and leaderboard listener from sudokuActivityArgs. It is
 * open so subclasses can override prepareGame, pauseGame and the logResumeGame and logNewGameStart
 * hooks. It acts as the controller's finish and validation listener, and as the leaderboard
 * prompt's close listener.
 */
open class SudokuActivity(
    args: ActivityArgs,
    sudokuActivityArgs: SudokuActivityArgs,
    theme: Theme
) : Activity(args, theme), GameController.OnGameFinishedListener,
    OnLeaderboardPromptClosedListener, GameController.OnValidationCheckCorrectListener {

    companion object {

        private val TAG = SudokuActivity::class.java.simpleName

        private const val GAME_END_ANIMATION_DELAY: Int = 300

        /**
         * Text size in dp given to the counter once the board has reached its post-game position.
         */
        private var TIME_COUNTER_END_GAME_FONT_SIZE_DP: Float = 22f

        /**
         * Used both as the counter's text size at game start and, converted to pixels, as the
         * baseline for the board offset in beforeFadeOut.
         */
        private var TIME_COUNTER_INITIAL_HEIGHT_DP: Float = 14f

    }

    /**
     * The wrapper receives the max width and height caps; the inner layout receives the board bias
     * and the mid-game and post-game constraint swaps.
     */
    protected lateinit var rootWrapper: ConstraintLayout
    protected lateinit var rootConstraintLayout: ConstraintLayout
    /**
     * These two groups are swapped by the fade helpers below; a hidden group ends as GONE so it
     * takes no layout space.
     */
    private lateinit var gameControls: View
    private lateinit var postGameControls: View

    private lateinit var timeCounter: TimeCounter
    protected lateinit var sudokuBoardView: SudokuBoardView

    private lateinit var digitSelectionView: DigitSelectionView
    private lateinit var buttonRestart: ButtonView
    private lateinit var buttonValidate: ButtonView
    private lateinit var buttonPencil: ButtonView
    private lateinit var buttonUndo: ButtonView

    private lateinit var postGameStartGameButton: ButtonView
    private lateinit var difficultySelector: SwipeSelectorView

    private lateinit var validationCheckContainer: View
    private lateinit var validationCheckIcon: ImageView
    private lateinit var validationCheckText: TextView

    /**
     * Created with the activity; onCreate attaches the views to it every time the layout is
     * inflated.
     */
    protected val gameController: GameController = GameController(context)

    override val activityLayoutId: Int = R.layout.sudoku
    override val isExitable: Boolean
        get() = _isExitable
    /**
     * The validation container and icon are not in the themeables list, so a theme change re-tints
     * them here. The refresh reads views bound in onCreate, so setting theme before onCreate
     * throws UninitializedPropertyAccessException.
     */
    override var theme: Theme
        set(value) {
            super.theme = value
            refreshValidationCheckWindowTheme()
        }
        get() = super.theme

    /**
     * Puzzle that the next startGame prepares; startNewGamePostGame replaces it before a post-game
     * restart.
     */
    private lateinit var initialState: PlayableSudoku
    /**
     * Live board state read from the view; null while no game is loaded, for example right after
     * startGame clears the controller state.
     */
    val state: PlayableSudoku?
        get() = sudokuBoardView.state

    /**
     * Both settings are read once at construction, so later changes in settings do not affect this
     * instance.
     */
    private val areAnimationsEnabled: Boolean =
        loadSetting(R.string.settings_on_board_animations, context)
    private val isTimeCounterEnabled: Boolean =
        loadSetting(R.string.settings_time_counter, context)

    private val timeCounterInitialHeight = Utils.dpToPx(TIME_COUNTER_INITIAL_HEIGHT_DP, context)

    var leaderboardPromptListener: OnLeaderboardPromptListener? = null

    private var _isExitable: Boolean = false
    /**
     * True from startGame until onGameFinished; it gates the clock resume in onStart and the save
     * in onPause.
     */
    private var isGameRunning: Boolean = false
    /**
     * Open after a finish when an ad is due and loaded; leaving the screen while it is open
     * records the ad as skipped.
     */
    private var isAdInterval: Boolean = false
    /**
     * False during the end-of-game animation chain, so back presses are ignored until the board
     * has settled.
     */
    private var isBackButtonEnabled: Boolean = true

    /**
     * Wall-clock milliseconds at the finish, stored as the end time of the saved SudokuTime.
     */
    private var timeSudokuEnded: Long = 0

    private val midGameConstraints = ConstraintSet()
    private val postGameConstraints = ConstraintSet()

    /**
     * Fourth of the space left beside the board: with a 1600 px root and a 1000 px board, this
     * gives 150 px.
     */
    private val endGameTimeCounterHeight: Int
        get() {
            return (rootView.height - sudokuBoardView.height) / 4
        }

    init {

        this.initialState = sudokuActivityArgs.initialSudoku

        leaderboardPromptListener = sudokuActivityArgs.onLeaderboardPromptListener
    }

    /**
     * Runs from createLayout after each inflate, so every lateinit view is rebound to the new view
     * tree.
     */
    override fun onCreate() {

        rootWrapper = findViewById(R.id.ui_bounds) as ConstraintLayout
        rootConstraintLayout = findViewById(R.id.root_constraint_layout) as ConstraintLayout

        gameControls = findViewById(R.id.game_controls)
        postGameControls = findViewById(R.id.post_game_controls)

        timeCounter = findViewById(R.id.time_counter) as TimeCounter
        sudokuBoardView = findViewById(R.id.sudoku_board_view) as SudokuBoardView

        digitSelectionView = findViewById(R.id.digit_selection_view) as DigitSelectionView
        buttonRestart = findViewById(R.id.button_restart) as ButtonView
        buttonValidate = findViewById(R.id.button_validate) as ButtonView
        buttonPencil = findViewById(R.id.button_pencil) as ButtonView
        buttonUndo = findViewById(R.id.button_undo) as ButtonView

        postGameStartGameButton = findViewById(R.id.post_game_start_game_button) as ButtonView
        difficultySelector = findViewById(R.id.post_game_difficulty_selector) as SwipeSelectorView

        validationCheckContainer = findViewById(R.id.validation_check_container)
        validationCheckIcon = findViewById(R.id.validation_check_icon) as ImageView
        validationCheckText = findViewById(R.id.validation_check_text) as TextView

        // Build game controller
        gameController.setOnGameFinishedListener(this)
        gameController.setOnValidationCheckCorrectListener(this)
        setUpDifficultySelector()

        // The counter and board are made visible but transparent, so they take part in layout and
        // can fade in later.
        timeCounter.alpha = 0f
        timeCounter.visibility = View.VISIBLE

        gameController.setSudokuBoardView(sudokuBoardView)
        sudokuBoardView.alpha = 0f
        sudokuBoardView.visibility = View.VISIBLE
        sudokuBoardView.translationY = 0f
        // Board end behaviour stays off until onGameFinished turns it on.
        sudokuBoardView.setIsGameEndEnabled(false)

        gameController.setDigitSelectionView(digitSelectionView)

        gameController.setRestartButton(buttonRestart)
        gameController.setValidateButton(buttonValidate)
        gameController.setPencilButton(buttonPencil)
        gameController.setUndoButton(buttonUndo)

        postGameStartGameButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onPostGameStartGameClicked()
            }
        })

        gameController.setOnPromptListener(onPromptListener)
        // Every fade below derives from this 300 ms. The counter hide takes 75 ms, the board move
        // 450 ms and the post-game counter fade-out 250 ms.
        animationDuration = 300L

        // Needs the bound views, because the constraint sets are cloned from the live layouts.
        setupConstraints()
        addItsThemeables()
        refreshValidationCheckWindowTheme()
    }

    /**
     * Restarts the clock from the saved elapsed time only while a game is running. With 90,000 ms
     * saved, start time is now minus 90,000, so the counter shows 1:30 and keeps counting. Without
     * a saved game, the counter is left unchanged.
     */
    override fun onStart() {
        if (!isGameRunning) {
            return
        }

        // Resume the time counter from the saved unfinished game.
        if (state != null) {
            val difficulty: SudokuDifficulty = state!!.difficulty

            val unfinishedSudoku: UnfinishedSudoku? = loadUnfinishedSudoku(context, difficulty)
            if (unfinishedSudoku != null) {
                val startTime: Long = System.currentTimeMillis() -
                        unfinishedSudoku.duration

                timeCounter.setStartTime(startTime)
                timeCounter.run()

                logResumeGame(unfinishedSudoku.sudoku.difficulty)
            }
        }
    }

    /**
     * Leaving while an ad is due records the skip; a running game is saved together with its
     * elapsed time.
     */
    override fun onPause() {
        if (isAdInterval) {
            setAdSkipped(true, context)
            logAdSkipped()
        }

        if (isGameRunning) {
            pauseGame()
        }
    }

    /**
     * Ignored during the end animation. An unsolved board is saved before returning to the main
     * menu, while a solved one is not saved.
     */
    override fun onBackPressed() {
        if (!isBackButtonEnabled) {
            return
        }

        if (state != null && !state!!.isSolved) {
            pauseGame()
        }
        navigateTo(Navigatable.MAIN_MENU)
    }

    /**
     * Ignores the listener and duration it is given; it builds the layout and runs this screen's
     * own board entrance.
     */
    override fun fadeIn(listener: Animation.AnimationListener?, duration: Int) {
        createLayout()
        animateBoardIn()
    }

    override fun afterFadeIn() {
        super.afterFadeIn()
        startGame()
    }

    /**
     * Only the post-game layout fades its counter here. When the fade ends, the counter font is
     * made static again and the board is offset by the extra counter height: a 120 px counter
     * against a 42 px baseline shifts it 78 px.
     */
    override fun beforeFadeOut() {
        super.beforeFadeOut()

        if (!isGameRunning) {
            // Only in the post-game state: the counter fades out in 250 ms with the default 300 ms
            // duration.
            timeCounter.animate().setDuration(animationDuration - 50).alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator?) {
                        timeCounter.setDynamicFontSize(false)
                        sudokuBoardView.translationY =
                            timeCounter.height - timeCounterInitialHeight
                        super.onAnimationEnd(animation)
                    }
                })
        }
    }

    override fun afterFadeOut() {
        super.afterFadeOut()
        timeCounter.stop()
    }

    /**
     * The clock is stopped first so that timeCounter.time, read here and later by
     * saveTimeToLeaderboard, is the final time. The ad window is opened only when an ad is due and
     * already loaded.
     */
    override fun onGameFinished() {
        timeCounter.stop()

        if (state != null) {
            val difficulty: SudokuDifficulty = state!!.difficulty
            logEndGame(difficulty, timeCounter.time)
        }

        timeSudokuEnded = System.currentTimeMillis()
        isGameRunning = false
        isAdInterval = isTimeToShowAd(context) && isAdLoaded()
        sudokuBoardView.setIsGameEndEnabled(true)
        animateGameEnd()
    }

    /**
     * An ad follows the leaderboard only when ad removal is not bought, the ad window is open and
     * no ad was shown before the game. Otherwise the before-game flag is cleared and the post-game
     * controls appear at once.
     */
    override fun onLeaderboardClosed() {

        if (!isAdRemovalBought(billingService)
            && isAdInterval
            && !wasAdShownBeforeGame(context)
        ) {
            showAdAfterLeaderboard()
        } else {
            setAdShownBeforeGame(false, context)
            showPostGameControls(null)
        }

    }

    override fun onValidationCorrect() {
        animateValidationCheckCorrect()
    }

    /**
     * Inflate must come first, since onCreate looks up views in the new tree.
     */
    protected fun createLayout() {
        inflate()
        onCreate()
    }

    /**
     * Hides both control groups, marks the screen active, then posts afterFadeIn to the UI thread
     * after a 10 ms background sleep. This makes afterFadeIn run as a later UI task, not inside
     * this call. An interrupted sleep only prints the trace and goes on.
     */
    protected fun animateBoardIn() {
        rootView.visibility = View.VISIBLE
        beforeFadeIn()
        hideControlsImmediately()

        isActive = true

        Thread(object : Runnable {
            override fun run() {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                runOnUiThread(object : Runnable {
                    override fun run() {
                        afterFadeIn()
                    }
                })
            }
        }).start()
    }

    /**
     * Saves the current board with the elapsed counter time under its difficulty; nothing is saved
     * when no board state exists.
     */
    protected open fun pauseGame() {
        val sudokuToSave: PlayableSudoku? = state
        val passedTimeInMilliseconds = timeCounter.time

        if (sudokuToSave != null) {

            val unfinishedSudoku = UnfinishedSudoku(sudokuToSave, passedTimeInMilliseconds)

            saveUnfinishedSudoku(context, unfinishedSudoku)
            logPauseGame(sudokuToSave.difficulty)
        }
    }

    /**
     * These views get theme updates through the base class; the validation container and icon are
     * tinted separately.
     */
    private fun addItsThemeables() {
        addThemeables(
            difficultySelector,
            timeCounter,
            sudokuBoardView,
            digitSelectionView,
            buttonRestart,
            buttonValidate,
            buttonPencil,
            buttonUndo,
            postGameStartGameButton,
            validationCheckText
        )
    }

    /**
     * The listener is set before the saved position is restored, and labels are set before the
     * selection so the position has entries to point at.
     */
    private fun setUpDifficultySelector() {
        val difficultySelectionPosition: Int =
            loadSelectorPosition(R.string.selector_difficulty, context)

        difficultySelector.setOnSelectionChangedListener(object :
            SwipeSelectorView.OnSelectionChangedListener {
            override fun onSelectionChanged(newSelectionPosition: Int) {
                onDifficultyChanged(newSelectionPosition)
            }
        })

        val difficultySelectorLabels: Array<String> =
            resources.getStringArray(R.array.difficulty_selector_labels)

        difficultySelector.setLabels(difficultySelectorLabels)
        difficultySelector.selection = difficultySelectionPosition
    }

    /**
     * Clears the controller state and re-enables back. With animations off, the board is filled
     * before the entrance; with animations on, onGameStartAnimationEnd fills it afterwards.
     */
    private fun startGame() {
        gameController.state = null
        sudokuBoardView.setIsGameEndEnabled(false)
        isBackButtonEnabled = true

        hideControlsImmediately()
        if (!areAnimationsEnabled) {
            prepareGame(initialState)
        }
        animateGameStart()
        isGameRunning = true
        isAdInterval = false

        // Posted to the calling thread's looper; nothing here cancels it, so it runs 7 seconds
        // later even if the game has ended by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                loadAd()
            }
        }, 7000)
    }

    private fun showGameControls(listener: Animator.AnimatorListener?) {
        gameControls.alpha = 0f
        gameControls.visibility = View.VISIBLE
        gameControls.animate().setDuration(animationDuration).alpha(1f).setListener(listener)
    }

    /**
     * The wrapper forwards all four animator events to the optional listener and sets GONE on end,
     * before forwarding it.
     */
    private fun hideGameControls(listener: Animator.AnimatorListener?) {
        gameControls.alpha = 1f
        gameControls.visibility = View.VISIBLE
        gameControls.animate().setDuration(animationDuration).alpha(0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    listener?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    gameControls.visibility = View.GONE
                    listener?.onAnimationEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator?) {
                    listener?.onAnimationCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator?) {
                    listener?.onAnimationRepeat(animation)
                }
            })
    }

    private fun showPostGameControls(listener: Animator.AnimatorListener?) {
        // Showing the post-game controls also starts the board blinking.
        sudokuBoardView.setBlinking(true)
        postGameControls.alpha = 0f
        postGameControls.visibility = View.VISIBLE
        postGameControls.animate().setDuration(animationDuration).alpha(1f).setListener(listener)
    }

    private fun hidePostGameControls(listener: Animator.AnimatorListener?) {
        postGameControls.alpha = 1f
        postGameControls.visibility = View.VISIBLE
        postGameControls.animate().setDuration(animationDuration).alpha(0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    listener?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    postGameControls.visibility = View.GONE
                    listener?.onAnimationEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator?) {
                    listener?.onAnimationCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator?) {
                    listener?.onAnimationRepeat(animation)
                }
            })
    }

    private fun showGameControlsImmediately() {
        postGameControls.visibility = View.GONE
        gameControls.alpha = 1f
        gameControls.visibility = View.VISIBLE
    }

    /**
     * No animation: both groups become GONE and transparent, so later fades start from alpha 0.
     */
    private fun hideControlsImmediately() {
        postGameControls.alpha = 0f
        postGameControls.visibility = View.GONE

        gameControls.alpha = 0f
        gameControls.visibility = View.GONE
    }

    /**
     * Fades in a quarter of the duration (75 ms at 300 ms) and ends INVISIBLE, so the counter
     * keeps its layout space.
     */
    private fun hideTimeCounter(listener: AnimatorListenerAdapter?) {
        timeCounter.alpha = 1f
        timeCounter.animate().alpha(0f).setDuration(animationDuration / 4)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    listener?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    timeCounter.visibility = View.INVISIBLE
                    listener?.onAnimationEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator?) {
                    listener?.onAnimationCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator?) {
                    listener?.onAnimationRepeat(animation)
                }
            })
    }

    /**
     * The counter fade runs alongside; the controls fade for 300 ms, then the board moves, and
     * onGameEndAnimationEnd runs last. Back stays disabled for the whole chain.
     */
    private fun animateGameEnd() {
        isBackButtonEnabled = false

        if (isTimeCounterEnabled) {
            hideTimeCounter(null)
        }
        hideGameControls(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animateSudokuBoardDown(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        onGameEndAnimationEnd()
                    }
                })
            }
        })
    }

    /**
     * Animates only the board's bounds over 1.5 times the duration (450 ms) into the post-game
     * constraints. The counter is GONE during the move; when the move ends, the counter is resized
     * to the end-game size and faded in, and the caller's listener fires when that fade ends.
     */
    internal fun animateSudokuBoardDown(listener: AnimatorListenerAdapter?) {
        val transition = ChangeBounds()
        transition.addTarget(sudokuBoardView)
        transition.duration = (animationDuration.toFloat() * 1.5f).toLong()
        transition.interpolator = DecelerateInterpolator(1.2f)
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition?) {

            }

            override fun onTransitionEnd(transition: Transition?) {
                val toSize = Utils.dpToPx(TIME_COUNTER_END_GAME_FONT_SIZE_DP, context)

                timeCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toSize)
                timeCounter.alpha = 0f
                timeCounter.visibility = View.VISIBLE

                timeCounter
                    .animate()
                    .setDuration(animationDuration)
                    .alpha(1f)
                    .setListener(listener)

            }

            override fun onTransitionCancel(transition: Transition?) { // nothing
            }

            override fun onTransitionPause(transition: Transition?) { // nothing
            }

            override fun onTransitionResume(transition: Transition?) { // nothing
            }
        })

        val sudokuBoardMeasuredWidth = sudokuBoardView.width
        // Pins the board to its current measured width in the post-game set, so the board keeps
        // its size while it moves; this mutates the shared set on each call.
        postGameConstraints.constrainWidth(R.id.sudoku_board_view, sudokuBoardMeasuredWidth)
        timeCounter.visibility = View.GONE

        // beginDelayedTransition must come before applyTo, or the constraint change jumps without
        // animating.
        TransitionManager.beginDelayedTransition(rootConstraintLayout, transition)
        postGameConstraints.applyTo(rootConstraintLayout)
    }

    /**
     * Ends the end-of-game chain: back works again, the counter shows and the board switches to
     * narrow lines before the ad and leaderboard step.
     */
    internal fun onGameEndAnimationEnd() {
        isBackButtonEnabled = true
        timeCounter.visibility = View.VISIBLE
        sudokuBoardView.setGameEndNarrowLines(true)
        decideAdShowing()
    }

    /**
     * Hands the finish to AppManager, then saves the time and raises the leaderboard in the same
     * call, without waiting on that call.
     */
    private fun decideAdShowing() {
        AppManager.getInstance().showAdAfterGameFinish(context, gameController)
        saveAndShowLeaderBoard()
    }

    /**
     * Hides the post-game controls if shown and restores the mid-game constraints. The board is
     * then set transparent and offset, and slides up to 0 while fading in. With the counter on,
     * its text is reset to 14 dp. With it off, a visible counter fades out before the board moves.
     * Every path ends in onGameStartAnimationEnd.
     */
    private fun animateGameStart() {
        rootView.visibility = View.VISIBLE
        if (postGameControls.visibility != View.GONE) {
            hidePostGameControls(null)
        }
        sudokuBoardView.setGameEndNarrowLines(false)
        midGameConstraints.applyTo(rootConstraintLayout)
        sudokuBoardView.alpha = 0f

        val translationInY =
            resources.getDimension(R.dimen.sudoku_board_animation_translation)

        sudokuBoardView.translationY = translationInY

        if (isTimeCounterEnabled) {
            timeCounter.alpha = 0f
            timeCounter.setDynamicFontSize(false)

            val toSize = Utils.dpToPx(TIME_COUNTER_INITIAL_HEIGHT_DP, context)

            timeCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toSize)

            sudokuBoardView
                .animate()
                .setStartDelay(0)
                .setDuration(animationDuration)
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator(1.5f))
                .alpha(1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        onGameStartAnimationEnd()
                    }
                })
        } else {
            if (timeCounter.alpha > 0f) {
                timeCounter.visibility = View.GONE
                timeCounter.visibility = View.VISIBLE
                timeCounter
                    .animate()
                    .setDuration(animationDuration)
                    .alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            timeCounter.visibility = View.GONE
                            sudokuBoardView
                                .animate()
                                .setStartDelay(0)
                                .setDuration(animationDuration)
                                .translationY(0f)
                                .setInterpolator(DecelerateInterpolator(1.5f))
                                .alpha(1f)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator?) {
                                        onGameStartAnimationEnd()
                                    }
                                })
                        }
                    })
            } else {
                timeCounter.visibility = View.GONE
                sudokuBoardView
                    .animate()
                    .setStartDelay(0)
                    .setDuration(animationDuration)
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator(1.5f))
                    .alpha(1f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            onGameStartAnimationEnd()
                        }
                    })
            }
        }
    }

    /**
     * Prepares game state.
     * @param state The state to prepare.
     */
    protected open fun prepareGame(state: PlayableSudoku) {
        gameController.prepareGame(initialState)
        gameController.saveUnfinishedGame(initialState)
    }

    /**
     * Fills the board if it was not filled before the entrance, shows the controls and starts the
     * clock. A saved game of this difficulty resumes its elapsed time: 45,000 ms saved gives a
     * start of now minus 45,000. Without a saved game, the clock starts from now.
     */
    internal fun onGameStartAnimationEnd() {
        if (areAnimationsEnabled) {
            prepareGame(initialState)
        }
        showGameControls(null)

        val startTime: Long

        val difficulty: SudokuDifficulty = initialState.difficulty
        val unfinishedSudoku: UnfinishedSudoku? = loadUnfinishedSudoku(context, difficulty)

        if (unfinishedSudoku != null) {
            startTime = System.currentTimeMillis() -
                    unfinishedSudoku.duration
        } else {
            startTime = System.currentTimeMillis()
        }

        timeCounter.setStartTime(startTime)
        timeCounter.run()
        timeCounter.animate().setDuration(animationDuration).alpha(1f).setListener(null)
    }

    /**
     * The order matters: the time is saved while the unfinished record still exists, prompt args
     * are built from the same record, and only then is the record deleted. With no record, no time
     * is saved and no prompt appears.
     */
    private fun saveAndShowLeaderBoard() {
        val timeSavedId: Int = saveTimeToLeaderboard()
        val difficulty: SudokuDifficulty = sudokuBoardView.state.difficulty
        val sudoku: UnfinishedSudoku? = loadUnfinishedSudoku(context, difficulty)

        if (sudoku != null) {
            val sudokuTimeArgs: SudokuTimeArgs =
                SudokuTimeArgs(
                    difficulty,
                    sudoku.isDigitHighlightEnabled,
                    sudoku.isRemainingDigitCountEnabled,
                    sudoku.isAutomaticPencilRemovalEnabled,
                    sudoku.isValidated
                )

            deleteUnfinishedSudoku(context, difficulty)

            showLeaderBoardPrompt(sudokuTimeArgs, timeSavedId)
        }
    }

    /**
     * Returns -1 when no unfinished record exists for the difficulty; otherwise the id from
     * addNewSudokuTime. The four setting flags are copied from the saved record.
     */
    private fun saveTimeToLeaderboard(): Int {
        val difficulty: SudokuDifficulty = state!!.difficulty
        val endTime: Long = timeSudokuEnded
        var timeSavedId: Int = -1

        val sudoku: UnfinishedSudoku? = loadUnfinishedSudoku(context, difficulty)

        if (sudoku != null) {

            val timePassed: Long = timeCounter.time
            val time = SudokuTime(difficulty, endTime, timePassed)

            time.isAutomaticPencilRemovalEnabled = sudoku.isAutomaticPencilRemovalEnabled
            time.isDigitHighlightEnabled = sudoku.isDigitHighlightEnabled
            time.isRemainingDigitCountEnabled = sudoku.isRemainingDigitCountEnabled
            time.isValidationUsed = sudoku.isValidated

            timeSavedId = addNewSudokuTime(time, context)
        }
        return timeSavedId
    }

    /**
     * Passes this screen as the close listener, so onLeaderboardClosed runs when the prompt is
     * dismissed.
     */
    private fun showLeaderBoardPrompt(
        sudokuTimeArgs: SudokuTimeArgs,
        timeSavedId: Int
    ) {

        val leaderboardPromptArgs: LeaderboardPromptArgs = LeaderboardPromptArgs(
            sudokuTimeArgs, timeSavedId, this
        )

        leaderboardPromptListener?.onLeaderboardPrompt(leaderboardPromptArgs)
    }

    /**
     * When showAd returns false the leaderboard appears at once; otherwise it appears when the ad
     * opens. Closing the ad shuts the ad window and clears the skip flag.
     */
    private fun showAdBeforeLeaderboard() {
        logShowAd(getString(R.string.analytic_before_leaderboard))

        if (!showAd(object : AdListener() {
                override fun onAdClosed() {
                    isAdInterval = false
                    setAdSkipped(false, context)
                }

                override fun onAdOpened() {
                    saveAndShowLeaderBoard()
                }
            })) {
            saveAndShowLeaderBoard()
        }
    }

    /**
     * The timestamp is updated and the window closed before the ad is requested. The post-game
     * controls appear when the ad opens, or at once when no ad is shown.
     */
    private fun showAdAfterLeaderboard() {
        logShowAd(getString(R.string.analytic_after_leaderboard))
        updateAdLastShownTimestamp(context)
        isAdInterval = false

        if (!showAd(object : AdListener() {
                override fun onAdClosed() {
                    setAdSkipped(false, context)
                }

                override fun onAdOpened() {
                    showPostGameControls(null)
                }
            })) {
            showPostGameControls(null)
        }
    }

    private fun refreshValidationCheckWindowTheme() {
        refreshValidationCheckContainerTheme()
        refreshValidationCheckIconTheme()
    }

    /**
     * Needs the container background to be a GradientDrawable, or the cast throws. The fill and
     * the stroke both come from the current theme.
     */
    private fun refreshValidationCheckContainerTheme() {
        val backgroundDrawable: GradientDrawable =
            validationCheckContainer.background as GradientDrawable

        backgroundDrawable.setColor(theme.getColor(ThemeColor.BACKGROUND))
        backgroundDrawable.setStroke(
            context.resources
                .getDimension(R.dimen.prompt_stroke_width)
                .toInt(),
            theme.getColor(ThemeColor.BORDER_IDLE)
        )
    }

    /**
     * MULTIPLY keeps the icon's alpha while taking the theme's primary font colour.
     */
    private fun refreshValidationCheckIconTheme() {
        val tint: Int = theme.getColor(ThemeColor.FONT_PRIMARY)
        validationCheckIcon.setColorFilter(tint, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * After 250 ms the container rises from +translation to 0 while fading in. After another 800
     * ms it keeps rising to -translation while fading out. It stays VISIBLE at alpha 0 afterwards.
     */
    private fun animateValidationCheckCorrect() {
        val translation: Float =
            context.resources.getDimension(R.dimen.validation_check_animation_translation)

        validationCheckContainer.visibility = View.VISIBLE
        validationCheckContainer.alpha = 0f
        validationCheckContainer.translationY = translation

        validationCheckContainer
            .animate()
            .setStartDelay(250)
            .translationY(0f)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction(object : Runnable {
                override fun run() {
                    validationCheckContainer
                        .animate()
                        .setStartDelay(800)
                        .translationY(-translation)
                        .alpha(0f)
                        .setInterpolator(AccelerateInterpolator())
                        .start()
                }
            })
            .start()
    }

    /**
     * Analytics keys and event names come from string resources; difficulty is sent as its string
     * form.
     */
    private fun logPauseGame(difficulty: SudokuDifficulty) {
        val bundle: Bundle = Bundle()
        bundle.putString(getString(R.string.analytic_param_difficulty), difficulty.toString())
        logAnalyticsEvent(getString(R.string.analytic_log_game_paused), bundle)
    }

    private fun logEndGame(difficulty: SudokuDifficulty, duration: Long) {
        val bundle: Bundle = Bundle()
        bundle.putString(getString(R.string.analytic_param_difficulty), difficulty.toString())
        bundle.putLong(getString(R.string.analytic_param_duration), duration)
        logAnalyticsEvent(getString(R.string.analytic_log_game_ended), bundle)
    }

    private fun logShowAd(param: String) {
        val bundle: Bundle = Bundle()
        bundle.putString(getString(R.string.analytic_param_when), param)
        logAnalyticsEvent(getString(R.string.analytic_log_ad_shown), bundle)
    }

    /**
     * Sends the skip event with an empty bundle.
     */
    private fun logAdSkipped() {
        val bundle: Bundle = Bundle()
        logAnalyticsEvent(getString(R.string.analytic_log_ad_skipped), bundle)
    }

    /**
     * Hook for subclasses; a resume does nothing here.
     */
    protected open fun logResumeGame(difficulty: SudokuDifficulty) {
        // nothing
    }

    /**
     * Replaces the puzzle, then fades out the counter, board and post-game controls together.
     * startGame runs when the controls' fade ends, and board end behaviour is turned off when the
     * board's fade ends.
     */
    private fun startNewGamePostGame(sudoku: PlayableSudoku) {
        this.initialState = sudoku
        timeCounter.animate().setDuration(animationDuration).alpha(0f).setListener(null)

        sudokuBoardView
            .animate()
            .setStartDelay(0)
            .setDuration(animationDuration)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    sudokuBoardView.setIsGameEndEnabled(false)
                }
            })

        hidePostGameControls(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                startGame()
            }
        })
    }

    /**
     * Asks before overwriting a saved game of this difficulty. On confirm, the save is deleted
     * only if the repository returns a puzzle; on null a toast appears and the save is kept.
     */
    private fun promptSaveGameLost(difficulty: SudokuDifficulty) {
        prompt(SimplePromptArgs(
            getString(R.string.prompt_message_progress_lost),
            getString(R.string.prompt_button_start_new_game),
            getString(R.string.prompt_cancel),
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    val sudoku: PlayableSudoku? =
                        SudokuRepository.takeRandom(difficulty, context)

                    if (sudoku != null) {
                        deleteUnfinishedSudoku(context, difficulty)
                        logNewGameStart(difficulty, true)
                        startNewGamePostGame(sudoku)
                    } else {
                        Toast.makeText(
                            context, "Sudoku not ready yet.", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        ))
    }

    /**
     * Difficulty comes from the persisted selector choice; the confirmation prompt appears only
     * when a saved game of that difficulty exists.
     */
    private fun onPostGameStartGameClicked() {
        val difficulty: SudokuDifficulty =
            getSelectedDifficulty(context)

        if (loadUnfinishedSudoku(context, difficulty) != null) {
            promptSaveGameLost(difficulty)
        } else {
            val sudoku: PlayableSudoku? =
                SudokuRepository.takeRandom(difficulty, context)

            if (sudoku != null) {
                logNewGameStart(difficulty, false)
                startNewGamePostGame(sudoku)
            } else {
                Toast.makeText(
                    context, "Sudoku not ready yet.", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Overridable; by default it forwards to AppManager, and isOldLost is not used here.
     */
    protected open fun logNewGameStart(difficulty: SudokuDifficulty, isOldLost: Boolean) {
        AppManager.getInstance().startNewGame(context, difficulty)
    }

    private fun onDifficultyChanged(selectionIndex: Int) {
        saveSelectorPosition(R.string.selector_difficulty, selectionIndex, context)
    }

    private fun setupConstraints() {
        setupMidGameConstraints()
        setupPostGameConstraints()
    }

    /**
     * The first pass caps the inner layout's size on the wrapper when settings provide limits. The
     * second pass sets the board's vertical bias when one is configured. The shared set is then
     * re-cloned, so later applyTo calls keep both.
     */
    private fun setupMidGameConstraints() {
        val maxWidth: Int? = context.sudokuLayoutWidth
        val maxHeight: Int? = context.sudokuLayoutHeight
        val boardBias = context.sudokuBoardBias

        // Limit the max size of the root constraint layout.
        midGameConstraints.clone(rootWrapper)

        if (maxWidth != null) {
            midGameConstraints.constrainMaxWidth(R.id.root_constraint_layout, maxWidth)
        }

        if (maxHeight != null) {
            midGameConstraints.constrainMaxHeight(R.id.root_constraint_layout, maxHeight)
        }

        midGameConstraints.applyTo(rootWrapper)

        // Set vertical bias for board.
        val constraintsLayoutConstraints = ConstraintSet()
        constraintsLayoutConstraints.clone(rootConstraintLayout)

        if (boardBias != null) {
            constraintsLayoutConstraints.setVerticalBias(R.id.sudoku_board_view, boardBias)
        }

        constraintsLayoutConstraints.applyTo(rootConstraintLayout)

        // Overwrites the wrapper clone, so animateGameStart restores the inner layout with the
        // bias included.
        midGameConstraints.clone(rootConstraintLayout)
    }

    /**
     * Built from a separate layout resource but applied to the inner layout, so its view ids must
     * match those in the sudoku layout.
     */
    private fun setupPostGameConstraints() {
        postGameConstraints.clone(context, R.layout.sudoku_post_game)
    }

}
