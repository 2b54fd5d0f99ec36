/*
 * Runs the main menu screen: onCreate binds the layout's views and their click handlers, and the
 * menu then routes to new games, resumed games, settings, the leaderboard, a tutorial and a rating
 * prompt. Whether the resume button shows depends on an unfinished sudoku stored for the currently
 * selected difficulty. That result is tracked in isResumableSudokuPresent so later checks animate
 * only real changes. Starting a new game over an unfinished one needs a confirmation prompt and,
 * when one is due, a full ad whose close callback starts the game. The text-ad helpers fade the ad
 * view in and out and raise the ad's shown count.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast

import com.chengzipie.AdListener
import com.chengzipie.AppManager
import com.chengzipie.TutorialActivity
import com.chengzipie.sudoku.BuildConfig

import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.dpToPx
import ee.britebex.android.dustlandsudoku.getSelectedDifficulty
import ee.britebex.android.dustlandsudoku.data.ad.isTimeToShowAd
import ee.britebex.android.dustlandsudoku.data.ad.setAdShownBeforeGame
import ee.britebex.android.dustlandsudoku.data.ad.updateAdLastShownTimestamp
import ee.britebex.android.dustlandsudoku.data.ad.TextAd
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.data.selection.saveSelectorPosition
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.data.unfinished.deleteUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.loadUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuGenerator
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs
import ee.britebex.android.dustlandsudoku.utils.isAdRemovalBought
import ee.britebex.android.dustlandsudoku.view.adview.TextAdView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.logo.LogoView2
import ee.britebex.android.dustlandsudoku.view.swipeselector.SwipeSelectorView

/**
 * onCreate must run before the other handlers, since the view fields are lateinit and are read by
 * the resume, theme and text-ad code.
 */
class MainMenuActivity(args: ActivityArgs, theme: Theme) : Activity(args, theme) {

    private lateinit var logoView: LogoView2
    private lateinit var resumeButton: ButtonView
    private lateinit var leaderboardButton: ButtonView
    private lateinit var mainStartGameButton: ButtonView
    private lateinit var difficultySelector: SwipeSelectorView
    private lateinit var settingsButton: ButtonView
    private lateinit var shopButton: ButtonView
    private lateinit var infoButton: ButtonView
    /**
     * Text ad the show helpers act on; when it is null, showTextAdImmediately and
     * showTextAdWithDelay return without doing anything.
     */
    private var activeTextAd: TextAd? = null
    private lateinit var adView: TextAdView
    /**
     * Last known resume-button state; decideWhetherResumeButtonIsEnabled compares each fresh
     * lookup with it to choose between animating and setting visibility directly.
     */
    private var isResumableSudokuPresent: Boolean = false
    override val activityLayoutId = R.layout.main_menu
    override val isExitable = true

    /**
     * Counts long presses on the logo; only the third one launches a game with
     * SudokuDifficulty.NONE, since the counter is never reset and later values never equal 3
     * again.
     */
    private var logoHeldTimes = 0
    /**
     * Counts logo taps once the count message is enabled; it is reset to 0 each time it reaches
     * 10.
     */
    private var logoClickTimes = 0
    /**
     * Turned on by the first long press on the logo and never turned off here, so taps before that
     * are ignored.
     */
    private var isSudokuCountMessageEnabled = false

    /**
     * Calls AppManager.rateGame, then shows a prompt whose positive button opens the store listing
     * through gotoMarket; no listener is given for the negative button.
     */
    private fun onShopClicked() {
        val appManager = AppManager.getInstance()
        appManager.rateGame(context)
        val args = SimplePromptArgs(
                text = "如果你喜欢本软件，请给个5星好评~",
                positiveAction = "好的",
                negativeAction = "下次",
                positiveListener = View.OnClickListener { gotoMarket() }
        )
        prompt(args)
    }

    /**
     * Views are looked up before any listener or themeable is registered, because the lateinit
     * fields throw if read unset. The resume button's first state is set without animation, as
     * there is no earlier state to animate from. addItsThemeables runs last so every view it
     * passes is already assigned.
     */
    override fun onCreate() {
        addTutorials()

        logoView = findViewById(R.id.logo_view) as LogoView2
        resumeButton = findViewById(R.id.main_resume_game_button) as ButtonView
        mainStartGameButton = findViewById(R.id.main_start_game_button) as ButtonView
        difficultySelector = findViewById(R.id.difficulty_selector) as SwipeSelectorView
        settingsButton = findViewById(R.id.settings_button) as ButtonView
        shopButton = findViewById(R.id.shop_button) as ButtonView
        leaderboardButton = findViewById(R.id.leaderboard_button) as ButtonView
        infoButton = findViewById(R.id.info_button) as ButtonView
        adView = findViewById(R.id.ad_view) as TextAdView

        logoView.setOnClickListener { onLogoClicked() }
        logoView.setOnLongClickListener { onLogoLongClicked() }
        resumeButton.setOnClickListener { onResumeGameClicked() }
        decideWhetherResumeButtonIsEnabledWithoutAnimation()
        mainStartGameButton.setOnClickListener { onStartGameClicked() }
        setUpDifficultySelector()
        settingsButton.setOnClickListener { onSettingsClicked() }
        shopButton.setOnClickListener { onShopClicked() }
        leaderboardButton.setOnClickListener { navigateTo(Navigatable.LEADERBOARD) }
        infoButton.setOnClickListener { infoPrompt() }

        addItsThemeables()
    }

    /**
     * The tutorial button is looked up through a different R class than the other views and is
     * themed here, separately from addItsThemeables.
     */
    private fun addTutorials() {
        val btnTut = findViewById(com.chengzipie.sudoku.R.id.main_menu_tutorial) as ButtonView
        btnTut.setOnClickListener {
            context.startActivity(Intent(context, TutorialActivity::class.java))
        }
        addThemeables(btnTut)
    }

    /**
     * Opens the store listing for this package and saves the current version name under
     * app_rated_version only after startActivity returns. A failed launch, such as
     * ActivityNotFoundException when no app handles the intent, saves nothing and shows a toast
     * instead.
     */
    fun gotoMarket() {
        try {
            val marketAddress = "market://details?id=" + context.packageName
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse(marketAddress)
            context.startActivity(marketIntent)
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("app_rated_version", BuildConfig.VERSION_NAME)
                    .apply()
        } catch (e: Exception) {
            Toast.makeText(context, "您的手机未安装应用市场", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Uses the animated check, since isResumableSudokuPresent already holds the state from
     * onCreate or the last check, and the stored game may have changed since then.
     */
    override fun beforeFadeIn() {
        super.beforeFadeIn()
        decideWhetherResumeButtonIsEnabled()
    }

    private fun addItsThemeables() {
        addThemeables(
                logoView,
                resumeButton,
                mainStartGameButton,
                difficultySelector,
                settingsButton,
                shopButton,
                leaderboardButton,
                infoButton,
                adView
        )
    }

    /**
     * The change listener and labels are set before the saved position is applied, so the selector
     * opens on the last chosen difficulty.
     */
    private fun setUpDifficultySelector() {
        val position = loadSelectorPosition(R.string.selector_difficulty, context)
        difficultySelector.setOnSelectionChangedListener { onDifficultySelectionChanged(it) }
        difficultySelector.setLabels(resources.getStringArray(R.array.difficulty_selector_labels))
        difficultySelector.setSelection(position)
    }

    /**
     * Every tenth tap, counted only after a long press has enabled counting, shows the
     * per-difficulty sudoku counts; taps 1 to 9 only count up, and tap 10 shows the toast and
     * resets the counter to 0.
     */
    private fun onLogoClicked() {
        // Only count clicks if sudoku count message is enabled
        if (!isSudokuCountMessageEnabled) return

        logoClickTimes++
        if (logoClickTimes != 10) return
        logoClickTimes = 0
        toastSudokuCounts()
    }

    /**
     * Returns true so the long press is consumed and no click follows it; the first long press
     * also enables the tap counter in onLogoClicked.
     */
    private fun onLogoLongClicked(): Boolean {
        isSudokuCountMessageEnabled = true

        logoHeldTimes++
        if (logoHeldTimes != 3) return true
        startGameWithDifficultyNone()
        return true
    }

    /**
     * The message is built on the calling thread; only the toast is posted to the UI thread.
     */
    private fun toastSudokuCounts() {
        val message = getSudokuCountMessage()
        this.runOnUiThread {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Folds the repository counts in fixed order, from VERY_EASY to VERY_HARD, into one line with
     * a space after each count. For example, counts of 12, 30, 7, 0 and 4 give "12 30 7 0 4 " with
     * a trailing space.
     */
    private fun getSudokuCountMessage(): String {
        return listOf(
                SudokuDifficulty.VERY_EASY,
                SudokuDifficulty.EASY,
                SudokuDifficulty.MEDIUM,
                SudokuDifficulty.HARD,
                SudokuDifficulty.VERY_HARD
        ).fold("") { message, difficulty ->
            message + SudokuRepository.getCount(difficulty, context) + " "
        }
    }

    /**
     * Compares the stored unfinished game for the selected difficulty with
     * isResumableSudokuPresent. A game that has disappeared fades the button out, a newly found
     * one slides it in, and an unchanged state only sets visibility. For example, a flag of false
     * with a game now found takes the second branch, sets the flag and animates the button in.
     */
    private fun decideWhetherResumeButtonIsEnabled() {
        val difficulty = getSelectedDifficulty(context)
        val unfinishedSudoku = loadUnfinishedSudoku(context, difficulty)
        when {
            unfinishedSudoku == null -> {
                if (isResumableSudokuPresent) {
                    isResumableSudokuPresent = false
                    animateResumeButtonOut()
                } else {
                    resumeButton.visibility = View.INVISIBLE
                }
            }
            !isResumableSudokuPresent -> {
                isResumableSudokuPresent = true
                animateResumeButtonIn()
            }
            else -> {
                resumeButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the flag and visibility straight from the stored game, with no comparison to the
     * previous state.
     */
    private fun decideWhetherResumeButtonIsEnabledWithoutAnimation() {
        val difficulty = getSelectedDifficulty(context)
        val unfinishedSudoku = loadUnfinishedSudoku(context, difficulty)
        if (unfinishedSudoku == null) {
            isResumableSudokuPresent = false
            resumeButton.visibility = View.INVISIBLE
        } else {
            isResumableSudokuPresent = true
            resumeButton.visibility = View.VISIBLE
        }
    }

    /**
     * Any running animation is cleared and offset and alpha are reset first, so the fade always
     * starts from full opacity even if a slide-in was cut short; the button becomes INVISIBLE only
     * when the fade ends.
     */
    private fun animateResumeButtonOut() {
        resumeButton.clearAnimation()
        resumeButton.translationY = 0.0f
        resumeButton.alpha = 1.0f
        resumeButton.animate()
                .setInterpolator(LinearInterpolator())
                .alpha(0.0f)
                .withEndAction { resumeButton.visibility = View.INVISIBLE }
                .start()
    }

    /**
     * Starts one third of the button's height above its place, fully transparent, then slides down
     * while fading in; a 90 px tall button starts at -30 px, and a button whose height is still 0
     * only fades.
     */
    private fun animateResumeButtonIn() {
        resumeButton.clearAnimation()
        resumeButton.translationY = -resumeButton.height / 3.0f
        resumeButton.alpha = 0.0f
        resumeButton.visibility = View.VISIBLE
        resumeButton.animate()
                .setInterpolator(DecelerateInterpolator())
                .alpha(1f)
                .translationY(0.0f)
                .start()
    }

    /**
     * Whether an unfinished game exists is read before it is deleted, so the analytics event can
     * report it as lost. The old game is deleted only once a replacement sudoku has been taken.
     */
    private fun startNewGame() {
        val difficulty = getSelectedDifficulty(context)
        val isLoadedUnfinishedSudokuPresent = loadUnfinishedSudoku(context, difficulty) != null
        val sudoku = SudokuRepository.takeRandom(difficulty, context)

        // Null when the repository has no sudoku stored for this difficulty; the player stays on
        // the menu and a game in progress is kept.
        if (sudoku == null) {
            logSudokuNotReady(difficulty)
            Toast.makeText(context, "数独程序还未准备就绪~", Toast.LENGTH_SHORT).show()
        } else {
            deleteUnfinishedSudoku(context, difficulty)
            launchNewSudoku(sudoku, isLoadedUnfinishedSudokuPresent)
        }
    }

    /**
     * Logs the start, then navigates; the difficulty reported is the sudoku's own rather than the
     * selector's.
     */
    private fun launchNewSudoku(sudoku: PlayableSudoku, isOldSudokuLost: Boolean) {
        val difficulty = sudoku.difficulty
        logNewGameStart(difficulty, isOldSudokuLost)
        navigateToSudoku(sudoku)
    }

    /**
     * Generates a puzzle on the spot instead of taking one from the repository and reports no lost
     * game, leaving any stored unfinished game untouched.
     */
    private fun startGameWithDifficultyNone() {
        val sudoku = SudokuGenerator.generateRandomPlayableSudoku(SudokuDifficulty.NONE)
        launchNewSudoku(sudoku, isOldSudokuLost = false)
    }

    /**
     * With no resumable game, the new game starts at once with the before-game ad flag cleared;
     * otherwise the player must confirm losing progress first.
     */
    private fun onStartGameClicked() {
        if (!isResumableSudokuPresent) {
            setAdShownBeforeGame(false, context)
            startNewGame()
            return
        }

        prompt(SimplePromptArgs(
                text = getString(R.string.prompt_message_progress_lost),
                positiveAction = getString(R.string.prompt_button_start_new_game),
                negativeAction = getString(R.string.prompt_cancel),
                positiveListener = View.OnClickListener {
                    // A full ad is shown only when one is due, loaded and not removed by purchase;
                    // in every other case the new game starts at once.
                    if (isTimeToShowAd(context) && isAdLoaded() && !isAdRemovalBought(billingService)) {
                        showAdAndStartNewGame()
                        return@OnClickListener
                    }
                    setAdShownBeforeGame(false, context)
                    startNewGame()
                }
        ))
    }

    /**
     * Checks the purchase again on its own. The last-shown timestamp is written both before
     * showing and when the ad closes. The new game starts only from onAdClosed, so nothing starts
     * until the ad is closed.
     */
    private fun showAdAndStartNewGame() {
        if (isAdRemovalBought(billingService)) return

        updateAdLastShownTimestamp(context)
        setAdShownBeforeGame(true, context)
        logAdShownBeforeGame()

        showAd(object : AdListener() {
            override fun onAdClosed() {
                updateAdLastShownTimestamp(context)
                startNewGame()
            }
        })
    }

    /**
     * The before-game ad flag is cleared even when no unfinished game is stored for the selected
     * difficulty, in which case the method returns without navigating.
     */
    private fun onResumeGameClicked() {
        setAdShownBeforeGame(false, context)
        val difficulty = getSelectedDifficulty(context)
        val unfinishedSudokuWrapper = loadUnfinishedSudoku(context, difficulty) ?: return
        val sudoku = unfinishedSudokuWrapper.sudoku
        val resumedDifficulty = sudoku.difficulty
        logResumeGame(resumedDifficulty)
        this.navigateToSudoku(sudoku)
    }

    private fun onSettingsClicked() {
        navigateTo(Navigatable.SETTINGS)
    }

    /**
     * Saves the new position, then rechecks the resume button on the UI thread, since unfinished
     * games are loaded per difficulty.
     */
    private fun onDifficultySelectionChanged(selectionIndex: Int) {
        saveSelectorPosition(R.string.selector_difficulty, selectionIndex, context)
        this.runOnUiThread { decideWhetherResumeButtonIsEnabled() }
    }

    /**
     * Reports the start both to AppManager and as an analytics event; the from-main-menu flag is
     * always true here.
     */
    private fun logNewGameStart(difficulty: SudokuDifficulty, isOldLost: Boolean) {
        val appManager = AppManager.getInstance();
        appManager.startNewGame(context, difficulty);

        val bundle = Bundle().apply {
            putString(getString(R.string.analytic_param_difficulty), difficulty.toString())
            putBoolean(getString(R.string.analytic_param_old_sudoku_lost), isOldLost)
            putBoolean(getString(R.string.analytic_param_from_main_menu), true)
        }
        logAnalyticsEvent(getString(R.string.analytic_log_new_game_started), bundle)
    }

    /**
     * Reports the resume to AppManager and logs an analytics event carrying only the difficulty.
     */
    private fun logResumeGame(difficulty: SudokuDifficulty) {
        val appManager = AppManager.getInstance();
        appManager.resumeGame(context, difficulty);

        val bundle = Bundle().apply {
            putString(getString(R.string.analytic_param_difficulty), difficulty.toString())
        }
        logAnalyticsEvent(getString(R.string.analytic_log_game_resumed), bundle)
    }

    /**
     * Called before the ad is actually displayed, so the event marks an ad request rather than a
     * completed view.
     */
    private fun logAdShownBeforeGame() {
        val bundle = Bundle().apply {
            putString(getString(R.string.analytic_param_when), getString(R.string.analytic_before_game))
        }
        logAnalyticsEvent(getString(R.string.analytic_log_ad_shown), bundle)
    }

    /**
     * Logged when the repository has no sudoku for the chosen difficulty.
     */
    private fun logSudokuNotReady(difficulty: SudokuDifficulty) {
        val bundle = Bundle().apply {
            putString(getString(R.string.analytic_param_difficulty), difficulty.toString())
        }
        logAnalyticsEvent(getString(R.string.analytic_log_sudoku_not_ready), bundle)
    }

    private fun setupAndShowTextAd() {

    }

    private fun setupTextAd(textAd: TextAd) {

    }

    /**
     * Both text-ad events carry the ad's id and its shown count at the moment of the event; the
     * show helpers are what raise that count.
     */
    internal fun logTextAdClicked(textAd: TextAd) {
        val bundle = Bundle().apply {
            putString(context.getString(R.string.analytic_param_text_ad_id), textAd.id)
            putInt(context.getString(R.string.analytic_param_text_ad_show_count), textAd.shownCount)
        }
        logAnalyticsEvent(context.getString(R.string.analytic_log_text_ad_clicked), bundle)
    }

    internal fun logTextAdClosed(textAd: TextAd) {
        val bundle = Bundle().apply {
            putString(context.getString(R.string.analytic_param_text_ad_id), textAd.id)
            putInt(context.getString(R.string.analytic_param_text_ad_show_count), textAd.shownCount)
        }
        logAnalyticsEvent(context.getString(R.string.analytic_log_text_ad_closed), bundle)
    }

    /**
     * Slides the ad up from 15 dp below its place while fading it in; it leaves the shown count
     * alone, which its caller raises.
     */
    private fun showTextAdWithAnimation() {
        adView.visibility = View.VISIBLE
        adView.alpha = 0.0f
        adView.translationY = dpToPx(AD_VIEW_ANIMATION_TRANSLATION_DP, context)
        adView.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }

    /**
     * Forces the view visible at full opacity, then fades it while moving it 15 dp down, and sets
     * GONE only once that ends.
     */
    internal fun hideTextAd() {
        adView.visibility = View.VISIBLE
        adView.alpha = 1.0f
        adView.animate()
                .alpha(0.0f)
                .translationY(dpToPx(AD_VIEW_ANIMATION_TRANSLATION_DP, context))
                .setInterpolator(DecelerateInterpolator())
                .withEndAction { adView.visibility = View.GONE }
                .start()
    }

    /**
     * Raises the shown count and places the ad at its final position with no animation.
     */
    private fun showTextAdImmediately() {
        val textAd = activeTextAd ?: return
        textAd.increaseShownCount()
        adView.visibility = View.VISIBLE
        adView.alpha = 1.0f
        adView.translationY = 0.0f
    }

    /**
     * Captures the current ad now and, 500 ms later, raises that ad's count and animates the view
     * in, even if activeTextAd has changed in the meantime.
     */
    private fun showTextAdWithDelay() {
        val textAd = activeTextAd ?: return
        Handler().postDelayed({
            textAd.increaseShownCount()
            showTextAdWithAnimation()
        }, 500)
    }

    companion object {
        /**
         * Slide distance for the text ad, converted to pixels with dpToPx at each use.
         */
        private const val AD_VIEW_ANIMATION_TRANSLATION_DP = 15f
        private val TAG = MainMenuActivity::class.java.simpleName
    }
}
