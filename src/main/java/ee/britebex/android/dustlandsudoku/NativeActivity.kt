/*
 * Runs the whole app inside one Android activity: in-app screens (the project's own Activity type)
 * and overlay prompts are created here and swapped inside fixed containers. onCreate wires the
 * back button, billing, the theme selector and the theme, then starts the main menu; later moves
 * between screens arrive through the listener interfaces this class implements and go through
 * switchActivities, which fades the current screen out and installs the next one only when that
 * fade ends. The current Theme lives in a field and is pushed through setThemeGlobally to the
 * active screen, the prompt, the theme selector, the back button and the window colors. Billing
 * callbacks refresh the theme selector's allowed themes and are then forwarded to the active
 * screen. The steps in onCreate depend on their order: screens and prompts read the lateinit theme
 * and the billing service when they are built, so both must exist before startInitialActivity.
 */
package ee.britebex.android.dustlandsudoku

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.chengzipie.AdListener
import com.chengzipie.AppManager
import com.google.firebase.analytics.FirebaseAnalytics

import ee.britebex.android.dustlandsudoku.Navigatable.*
import ee.britebex.android.dustlandsudoku.data.ad.updateAdLastShownTimestamp
import ee.britebex.android.dustlandsudoku.data.init.hasAppBeenOpened
import ee.britebex.android.dustlandsudoku.data.init.increaseAppInitializedCount
import ee.britebex.android.dustlandsudoku.data.init.setAppHasBeenOpened
import ee.britebex.android.dustlandsudoku.data.intro.hasIntroBeenShown
import ee.britebex.android.dustlandsudoku.data.settings.setSetting
import ee.britebex.android.dustlandsudoku.data.themeselection.savedTheme
import ee.britebex.android.dustlandsudoku.data.themeselection.savedThemeName
import ee.britebex.android.dustlandsudoku.data.themeselection.saveThemeName
import ee.britebex.android.dustlandsudoku.service.GenerationService
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.service.billing.BillingServiceListener
import ee.britebex.android.dustlandsudoku.service.billing.Product
import ee.britebex.android.dustlandsudoku.service.billing.PurchaseFailure
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuGenerator
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.theme.getAllowedThemes
import ee.britebex.android.dustlandsudoku.ui.activity.Activity
import ee.britebex.android.dustlandsudoku.ui.activity.ActivityArgs
import ee.britebex.android.dustlandsudoku.ui.activity.ControlsTutorialActivity
import ee.britebex.android.dustlandsudoku.ui.activity.LeaderboardActivity
import ee.britebex.android.dustlandsudoku.ui.activity.MainMenuActivity
import ee.britebex.android.dustlandsudoku.ui.activity.SettingsActivity
import ee.britebex.android.dustlandsudoku.ui.activity.SettingsAssistsActivity
import ee.britebex.android.dustlandsudoku.ui.activity.SettingsGameplayActivity
import ee.britebex.android.dustlandsudoku.ui.activity.ShopActivity
import ee.britebex.android.dustlandsudoku.ui.activity.SudokuActivity
import ee.britebex.android.dustlandsudoku.ui.activity.SudokuActivityArgs
import ee.britebex.android.dustlandsudoku.ui.activity.SudokuLayoutSettings
import ee.britebex.android.dustlandsudoku.ui.prompt.InfoPrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardAssistsPrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardAssistsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardPrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.Prompt
import ee.britebex.android.dustlandsudoku.ui.prompt.PromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs
import ee.britebex.android.dustlandsudoku.utils.getAllSkus
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2

import java.security.InvalidParameterException

/**
 * Implements every callback interface itself, so getAppActivityArgs and getPromptArgs can pass
 * this same object into each listener slot.
 */
class NativeActivity : AppCompatActivity(), OnNavigateListener, OnPromptListener,
    OnLeaderboardPromptListener, AdCommands, OnAnalyticsListener, UiLocker, BillingServiceListener {

    /**
     * The screen currently shown. It is null only until startInitialActivity runs. During
     * switchActivities it still points at the outgoing screen until that screen's fade-out ends.
     */
    private var activeActivity: Activity? = null
    /**
     * The last prompt shown. It is kept after it is dismissed, so onBackPressed checks isGone
     * rather than null.
     */
    private var prompt: Prompt? = null
    private var themeSelector: ThemeSelector2? = null
    /**
     * These lateinit views and the billing service are assigned in onCreate; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityContainer: FrameLayout
    private lateinit var promptActivityView: View
    private lateinit var backButton: ButtonView
    private lateinit var rootView: View
    private lateinit var billingService: BillingService

    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var isThemeSet = false
    /**
     * Set by setThemeGlobally. Every create method and prompt constructor reads it, so setUpTheme
     * must run before any of them.
     */
    private lateinit var theme: Theme
    internal var targetTheme: Theme = Theme(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native)

        // A translucent status bar would be drawn over the content; clearing the flag lets the
        // solid bar color set later show.
        if(VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Android applies window.statusBarColor and navigationBarColor only when this flag is set.
        if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        rootView = findViewById(R.id.activity_native)
        backButton = findViewById(R.id.back_button)
        // The on-screen button and the system back key share the single onBackPressed path.
        backButton.setOnClickListener { onBackPressed() }

        // Built before setUpThemeSelector because refreshThemeSelectorThemes queries it, and
        // before any screen because ActivityArgs and PromptArgs carry it.
        billingService = BillingService(this, this, getAllSkus())

        setUpThemeSelector()
        setUpTheme()
        setupViews()

        startGenerationService()

        // First-run branch, taken only when neither the opened flag nor the theme selector intro
        // is recorded. It turns off both erase gestures and moves the stored ad timestamp ahead;
        // with an ad_break_minutes of 5, the stored timestamp would be now plus 300000 ms.
        if(!hasAppBeenOpened && !hasThemeSelectorIntroBeenShown()) {
            setInitialSettings()
            val minutes = resources.getInteger(R.integer.ad_break_minutes)
            skipAdsForMinutes(minutes)
        }
        // Runs after the check above, so that check sees the state left by the previous launch.
        setAppHasBeenOpened()
        increaseAppInitializedCount()

        // the app was closed less than a minute ago
        if(System.currentTimeMillis() < getAppLastClosedTimestamp(this) + 60000) {
            loadAd()
        }

        // Comes last among the app's own setup steps because the main menu's ActivityArgs need the
        // container, the theme and billingService.
        startInitialActivity()
        AppManager.getInstance().setup(this)
    }

    /**
     * Forwards onStart only to a screen that reports isActive.
     */
    override fun onStart() {
        super.onStart()
        logAppOpened()

        activeActivity?.let {
            if(it.isActive) it.onStart()
        }
    }

    /**
     * Logs the pause and resets the stored last-closed timestamp, then forwards to an active
     * screen; super.onPause is called last.
     */
    override fun onPause() {
        logAppPaused()
        resetAppLastClosed(this)

        activeActivity?.let {
            if(it.isActive) it.onPause()
        }

        super.onPause()
    }

    /**
     * Handles back in priority order. A visible prompt is faded out first. An exitable screen
     * hands back to AppManager. Any other screen handles back itself unless it is already fading
     * out, so repeated presses during a transition are ignored.
     */
    override fun onBackPressed() {
        val prompt = this.prompt
        val activity = activeActivity
        if (prompt != null && !prompt.isGone) {
            prompt.fadeOut()
        } else if(activity != null) {
            if(activity.isExitable) AppManager.getInstance().onBackPressed(this)
            else if(!activity.isFadingOut) activity.onBackPressed()
        }
    }

    /**
     * Maps each navigation target to a newly built screen. SUDOKU always throws because that
     * screen needs a PlayableSudoku; callers must use onNavigateSudoku. The call requires a screen
     * to be already active.
     */
    override fun onNavigate(navigatable: Navigatable) {
        val targetActivity = when(navigatable) {
            MAIN_MENU -> createMainMenuActivity()
            SUDOKU -> throw InvalidParameterException("Sudoku has to be initialized with an initial state.")
            SETTINGS -> createSettingsActivity()
            SETTINGS_CONTROLS -> createSettingsControlsActivity()
            SETTINGS_GAMEPLAY -> createSettingsGameplayActivity()
            SETTINGS_LAYOUT -> createSettingsLayoutActivity()
            LEADERBOARD -> createLeaderboardActivity()
            CONTROLS_TUTORIAL -> createControlsTutorialActivity()
            SHOP -> createShopActivity()
        }
        return switchActivities(activeActivity!!, targetActivity)
    }

    override fun onNavigateSudoku(initialState: PlayableSudoku) {
        val activity = createSudokuActivity(initialState)
        switchActivities(activeActivity!!, activity)
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until unlockUi clears it, so each
     * lock must be paired with an unlock.
     */
    override fun lockUi() {
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun unlockUi() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Acknowledges the purchase, then refreshes the theme choice, since a purchase can change
     * which themes are allowed, and only then notifies the active screen.
     */
    override fun onPurchaseSuccess(product: Product) {
        billingService.acknowledgePurchasedProducts()
        refreshThemeSelectorThemes()
        activeActivity?.onPurchaseSuccess(product)
    }

    override fun onPurchaseFail(skuId: String, failure: PurchaseFailure) {
        activeActivity?.onPurchaseFail(skuId, failure)
    }


    /**
     * Restored purchases can also change the allowed themes, so the selector is rebuilt before the
     * screen is told.
     */
    override fun onPurchasesRefreshed() {
        refreshThemeSelectorThemes()
        activeActivity?.onPurchasesRefreshed()
    }

    /**
     * Replaces the selector's theme list with the themes the billing state allows, then reselects
     * the saved theme name. The name is set after the list so the highlight points into the new
     * list.
     */
    private fun refreshThemeSelectorThemes() {
        themeSelector?.themeChoice = getAllowedThemes(this, billingService)
        themeSelector?.activeThemeName = savedThemeName
    }

    /**
     * Defaults for a first run: erasing by double tap and by hold both start disabled.
     */
    private fun setInitialSettings() {
        setSetting(R.string.settings_double_tap_erase, false, this)
        setSetting(R.string.settings_hold_to_erase, false, this)
    }

    private fun createAdListener(listener: AdListener): AdListener {
        return object: AdListener() {
            override fun onAdClosed() {
                listener.onAdClosed()
                Handler().postDelayed({leaveAdMode()}, 300)
                loadAd()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                listener.onAdFailedToLoad(errorCode)
            }

            override fun onAdLeftApplication() {
                listener.onAdLeftApplication()
            }

            override fun onAdOpened() {
                listener.onAdOpened()
            }

            override fun onAdLoaded() {
                listener.onAdLoaded()
            }

        }
    }

    /**
     * The selector's callback is attached after its themes are filled in.
     */
    private fun setUpThemeSelector() {
        themeSelector = findViewById(R.id.theme_selector)
        refreshThemeSelectorThemes()
        themeSelector?.onThemeSelectedListener = { onThemeSelected(it) }
    }

    /**
     * Reads the persisted theme, applies it everywhere, and colors the task description to match.
     */
    private fun setUpTheme() {
        val obtainedTheme = savedTheme
        this.setThemeGlobally(obtainedTheme)
        this.setTaskViewTitleBarColor(obtainedTheme)
        isThemeSet = true
    }

    private fun setupViews() {
        activityContainer = findViewById(R.id.activity_container)
        promptActivityView = findViewById(R.id.prompt_view)
    }

    /**
     * The back button's visibility is set directly here, with no animation, from whether the first
     * screen is exitable. The private startActivity(Activity) used here is an overload of the
     * Android startActivity(Intent).
     */
    private fun startInitialActivity() {
        val  initialActivity = createMainMenuActivity()

        if(initialActivity.isExitable) {
            backButton.visibility = View.INVISIBLE
        } else {
            backButton.visibility = View.VISIBLE
        }

        return startActivity(initialActivity)
    }

    /**
     * Both system bars take the STATUS_BAR color. Then the icon shades are chosen to contrast with
     * it.
     */
    private fun setStatusBarAndNavigationBarColor(theme: Theme) {
        if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = theme.getColor(ThemeColor.STATUS_BAR)
            window.navigationBarColor = theme.getColor(ThemeColor.STATUS_BAR)
        }

        decideStatusBarIconColor(theme)
        decideNavBarIconColor(theme)
    }

    /**
     * Assigns the flags outright, so any systemUiVisibility flags set earlier are replaced.
     */
    private fun decideStatusBarIconColor(theme: Theme) {
        if(VERSION.SDK_INT >= VERSION_CODES.M) {
            if (isColorLight(theme.getColor(ThemeColor.STATUS_BAR))) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    /**
     * ORs the navigation flag onto the value decideStatusBarIconColor just wrote, so it must run
     * after that method.
     */
    private fun decideNavBarIconColor(theme: Theme) {
        if(VERSION.SDK_INT >= VERSION_CODES.O) {
            if(isColorLight(theme.getColor(ThemeColor.STATUS_BAR))) {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            } else {
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    /**
     * Weighted brightness of the color on a 0..1 scale. Pure white gives 1.0 and counts as light;
     * pure red gives 0.299 and counts as dark; a gray of 128 gives 128/255 ≈ 0.502 and counts as
     * light.
     */
    private fun isColorLight(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val calculatedColor = (red * 0.299 + green * 0.587 + blue * 0.114) / 255
        return calculatedColor >= 0.5

    }

    /**
     * The root view gets the BACKGROUND color, and its parent gets the STATUS_BAR color. The cast
     * throws ClassCastException if the parent is not a View.
     */
    private fun setBackgroundColor(theme: Theme) {
        rootView.setBackgroundColor(theme.getColor(ThemeColor.BACKGROUND))
        (rootView.parent as View).setBackgroundColor(theme.getColor(ThemeColor.STATUS_BAR))
    }

    /**
     * Colors this task's entry in the recent-apps list.
     */
    private fun setTaskViewTitleBarColor(theme: Theme) {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            setTaskDescription(ActivityManager.TaskDescription(null, null, theme.getColor(ThemeColor.STATUS_BAR)))
        }
    }

    companion object {
        private val TAG = NativeActivity::class.java.simpleName
        private const val THEME_CHANGE_DURATION = 600000000L
        private const val THEME_CHANGE_FRAME_DELAY = 16000000L
    }

    /**
     * Themes with isMerged set skip the task description update; only unmerged themes recolor the
     * recent-apps entry.
     */
    internal fun onThemeChanged(theme: Theme) {
        setThemeGlobally(theme)

        if (!theme.isMerged) {
            setTaskViewTitleBarColor(theme)
        }
    }

    /**
     * Each prompt method overwrites the prompt field and shows the new prompt; a prompt already on
     * screen is not dismissed here.
     */
    override fun onPrompt(simplePromptArgs: SimplePromptArgs) {
        prompt = createSimplePrompt(simplePromptArgs)
        prompt?.show()
    }

    override fun onInfoPrompt() {
        val args = getPromptArgs()
        prompt = InfoPrompt(args, this.theme)
        prompt?.show()
    }

    override fun onLeaderboardAssistsPrompt(args: LeaderboardAssistsPromptArgs) {
        val promptArgs = getPromptArgs()
        prompt = LeaderboardAssistsPrompt(promptArgs, args, this.theme)
        prompt?.show()
    }

    override fun onLeaderboardPrompt(leaderboardArgs: LeaderboardPromptArgs) {
        this.prompt = createLeaderboardPrompt(leaderboardArgs)
        prompt?.show()
    }

    override fun onLayoutSettingsPrompt(promptArgs: LayoutSettingsPromptArgs) {
        val args = getPromptArgs()
        prompt = LayoutSettingsPrompt(args, promptArgs, theme)
        prompt?.show()
    }

    /**
     * The field is assigned on the calling thread, while the view updates are posted to the UI
     * thread, so a background thread may call this. On the UI thread, runOnUiThread runs the block
     * at once.
     */
    private fun setThemeGlobally(theme: Theme) {
        this.theme = theme

        runOnUiThread {
            activeActivity?.theme = theme
            prompt?.theme = theme
            themeSelector?.theme = theme
            backButton.theme = theme
            setBackgroundColor(theme)
            setStatusBarAndNavigationBarColor(theme)
        }
    }

    /**
     * Only for the very first screen: it throws if a screen is already active. The screen fades in
     * over 600 ms with no listener.
     */
    private fun startActivity(activity: Activity) {
        if (activeActivity != null) throw InvalidParameterException(
            "Cannot start activity. Activity already present."
        )

        activeActivity = activity
        activity.fadeIn(null, 600)
    }

    /**
     * The parameter shadows the field. The field is switched only in onAnimationEnd, so until the
     * fade-out finishes, back presses still reach the outgoing screen. The back button is animated
     * from the target's isExitable state before the fade starts.
     */
    private fun switchActivities(activeActivity: Activity, targetActivity: Activity) {
        themeSelector?.collapse()
        if(targetActivity.isExitable) {
            animateBackButtonAway()
        } else {
            animateBackButtonVisible()
        }

        activeActivity.fadeOut(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // The field is switched before the fade-in, so lifecycle and billing callbacks reach
            // the new screen from the start of its animation.
            override fun onAnimationEnd(animation: Animation) {
                this@NativeActivity.activeActivity = targetActivity
                targetActivity.fadeIn(null)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    private fun createMainMenuActivity(): Activity {
        return MainMenuActivity(getAppActivityArgs(), this.theme)
    }

    private fun createSudokuActivity(sudoku: PlayableSudoku): Activity {
        return SudokuActivity(
            getAppActivityArgs(),
            SudokuActivityArgs(sudoku, this),
            this.theme
        )
    }

    private fun createSettingsActivity(): Activity {
        return SettingsActivity(getAppActivityArgs(), this.theme)
    }

    private fun createSettingsControlsActivity(): Activity {
        return SettingsAssistsActivity(getAppActivityArgs(), this.theme)
    }

    private fun createSettingsGameplayActivity(): Activity {
        return SettingsGameplayActivity(getAppActivityArgs(), this.theme)
    }

    /**
     * Parses the board stored in a string resource. If parsing throws any exception, it falls back
     * to a newly generated VERY_EASY puzzle, so the layout settings screen always gets a board.
     */
    private fun createSettingsLayoutActivity(): Activity {
        val persistedSudoku = try {
            PlayableSudoku.fromString(getString(R.string.layout_settings_sudoku))
        } catch (e: Exception) {
            SudokuGenerator.generateRandomPlayableSudoku(SudokuDifficulty.VERY_EASY)
        }

        return SudokuLayoutSettings(
            getAppActivityArgs(),
            SudokuActivityArgs(persistedSudoku, this),
            this.theme
        )
    }

    private fun createLeaderboardActivity(): Activity {
        return LeaderboardActivity(getAppActivityArgs(), this.theme)
    }

    private fun createControlsTutorialActivity(): Activity {
        return ControlsTutorialActivity(getAppActivityArgs(), this.theme)
    }

    private fun createShopActivity(): Activity {
        return ShopActivity(getAppActivityArgs(), this.theme)
    }

    private fun createSimplePrompt(args: SimplePromptArgs): SimplePrompt {
        return SimplePrompt(getPromptArgs(), args, this.theme)
    }

    private fun createLeaderboardPrompt(args: LeaderboardPromptArgs): LeaderboardPrompt {
        return LeaderboardPrompt(getPromptArgs(), args, this.theme)
    }

    /**
     * Builds new args on every call: the container, this object in six listener slots, and the
     * shared billing service.
     */
    private fun getAppActivityArgs(): ActivityArgs {
        return ActivityArgs(
            activityContainer,
            this,
            this,
            this,
            this,
            this,
            this,
            billingService
        )
    }

    /**
     * Prompts get their own view, this object in four listener slots, and the shared billing
     * service.
     */
    private fun getPromptArgs(): PromptArgs {
        return PromptArgs(
            promptActivityView,
            this,
            this,
            this,
            this,
            billingService
        )
    }

    /**
     * Any exception from startService is swallowed, for example the IllegalStateException that
     * newer Android versions throw for a background start. The app then runs without the service.
     */
    private fun startGenerationService() {
        val intent = Intent(this, GenerationService::class.java)
        try {
            startService(intent)
        } catch (e: Exception) {
            //Ignore
        }
    }

    override fun loadAd() {

    }

    private fun enterAdMode() {
        rootView.animate().setDuration(300).setStartDelay(0).alpha(0f).start()
    }

    override fun isAdLoaded(): Boolean {
        return false
    }

    override fun showAd(listener: AdListener): Boolean {
        return false
    }

    /**
     * Fades the root view back to full opacity over 300 ms after a 300 ms delay.
     */
    internal fun leaveAdMode() {
        rootView.animate().setDuration(300).alpha(1f).setStartDelay(300).start()
    }

    /**
     * The intro id comes from a string resource and is looked up in the stored intro records.
     */
    private fun hasThemeSelectorIntroBeenShown(): Boolean {
        val introId = getString(R.string.intro_theme_selector)
        return hasIntroBeenShown(introId, this)
    }

    /**
     * Writes a future time as the last ad-shown timestamp. With minutes = 5, it stores now plus
     * 300000 ms. The product is computed as an Int, so it is exact only for minutes up to 35791.
     */
    private fun skipAdsForMinutes(minutes: Int) {
        val minuteInMillis = 60 * 1000
        val skipTo = System.currentTimeMillis() + minuteInMillis * minutes
        updateAdLastShownTimestamp(skipTo, this)
    }

    private fun logAppOpened() {
    }

    /**
     * Packs the theme name under the parameter name from resources and passes it to
     * logAnalyticsEvent.
     */
    internal fun logThemeChanged(themeName: String) {
        val bundle = Bundle()
        val paramName = getString(R.string.analytic_param_theme_name)
        val eventName = this.getString(R.string.analytic_log_theme_changed)
        bundle.putString(paramName, themeName)
        logAnalyticsEvent(eventName, bundle)
    }

    private fun logAppClosed() {
        val bundle = Bundle()
        val eventName = this.getString(R.string.analytic_log_app_closed)
        logAnalyticsEvent(eventName, bundle)
    }

    /**
     * Sends an event with an empty bundle, under a name taken from resources.
     */
    private fun logAppPaused() {
        val bundle = Bundle()
        val eventName = this.getString(R.string.analytic_log_app_paused)
        logAnalyticsEvent(eventName, bundle)
    }

    private fun animateThemeChange(fromTheme: Theme, toTheme: Theme) {
        val timeStarted = System.nanoTime()
        val interpolator = DecelerateInterpolator()

        val animateThemeThread = Thread(Runnable {
            var now = 0L
            var elapsed = 0L
            var lastFrame = 0L

            do {
                now = System.nanoTime()
                elapsed = now - lastFrame
                if (elapsed >= THEME_CHANGE_FRAME_DELAY) {
                    lastFrame = now
                    val progressL = now - timeStarted
                    val progressF = progressL.toFloat() / THEME_CHANGE_DURATION
                    val interpolatedProgress = interpolator.getInterpolation(progressF)
                    if (interpolatedProgress > 1.0f) break

                    val merged = fromTheme.merge(toTheme, interpolatedProgress)
                    onThemeChanged(merged)
                }
            } while (targetTheme == toTheme && now < timeStarted + THEME_CHANGE_DURATION)

            if (targetTheme == toTheme) {
                runOnUiThread {
                    this@NativeActivity.onThemeChanged(toTheme)
                    this@NativeActivity.saveThemeName(toTheme.name)
                    logThemeChanged(toTheme.name)
                }
            }
        })
        animateThemeThread.start()
    }

    /**
     * Does nothing if the button is already invisible. Otherwise it clears any running animation,
     * resets the offset and alpha, and fades linearly, becoming INVISIBLE only when the fade ends.
     */
    private fun animateBackButtonAway() {
        if (backButton.visibility == View.INVISIBLE) return

        backButton.clearAnimation()
        backButton.translationY = 0f
        backButton.alpha = 1f
        backButton.animate()
            .setInterpolator(LinearInterpolator())
            .alpha(0f)
            .withEndAction { backButton.visibility = View.INVISIBLE }
            .start()
    }

    /**
     * Does nothing if the button is already visible. Otherwise it makes the button visible at
     * alpha 0 first, so the decelerating fade-in starts from fully transparent.
     */
    private fun animateBackButtonVisible() {
        if (backButton.visibility == View.VISIBLE) return

        backButton.clearAnimation()
        backButton.alpha = 0f
        backButton.visibility = View.VISIBLE
        backButton.animate()
            .setInterpolator(DecelerateInterpolator())
            .alpha(1f)
            .translationY(0f)
            .start()
    }

    override fun logAnalyticsEvent(eventName: String, bundle: Bundle) {
    }

    private fun onThemeSelected(theme: Theme) {
        AppManager.getInstance().onThemeSelected(this, theme)
    }
}
