/*
 * Robolectric tests that start from the main menu and walk through most screens the way a user
 * would. Data such as leaderboard times and an unfinished game is written into the app's stores
 * through the application context before the step that reads it. Each step taps views and then
 * lets the main looper run, so the assertions that follow can check both what the screen shows and
 * what the app stored. The private helpers turn a tap, a slider drag and a read of the leaderboard
 * rows into one call each.
 */
package ee.britebex.android.dustlandsudoku

import android.content.Intent
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import com.chengzipie.TutorialActivity
import com.chengzipie.WebviewActivity
import com.chengzipie.sudoku.BuildConfig
import ee.britebex.android.dustlandsudoku.data.settings.*
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.data.times.*
import ee.britebex.android.dustlandsudoku.data.unfinished.*
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty.*
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell
import ee.britebex.android.dustlandsudoku.view.bubble.BubbleView
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.sudokuboard.SudokuBoardView
import ee.britebex.android.dustlandsudoku.view.text.TextView
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Leaderboard, settings, layout settings, theme selector, shop, rate prompt, tutorial, back. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The application context, which the storage helpers get too, so the test reads and writes the
     * same stores as the screens it drives.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /** Taps a view; a game screen starts from a short background thread, so that is waited for. */
    private fun NativeActivity.press(id: Int) { tap(view(id)); repeat(3) { idle(); Thread.sleep(40) }; idle() }

    /**
     * Goes from the main menu through settings to the layout screen. The longer idle gives that
     * screen time to open and lay out before its sliders are measured or dragged.
     */
    private fun NativeActivity.openLayoutSettings() {
        press(R.id.settings_button)
        press(R.id.settings_sudoku_layout)
        idle(1000)
    }

    /**
     * Reads the time text of each row that is attached to the list. Only attached children are
     * counted, which is enough for the handful of rows these tests add.
     */
    private fun NativeActivity.rows(): List<String> {
        val list = view<ListView>(R.id.leaderboard_activity_list_view)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.leaderboard_element_time).text.toString()
        }
    }

    /** Drags a slider's knob (at value [from]) by dx pixels. */
    private fun drag(slider: View, from: Float, dx: Float) {
        // The knob centre is taken to sit half a height in from the left at value 0 and to sweep
        // the width minus one height. On a 300 by 40 slider, value 0.5 gives x = 20 + 0.5 * 260 =
        // 150.
        val y = slider.height / 2f
        val x = y + from * (slider.width - slider.height)
        // Every event uses t as both its down time and its event time, so the events form one
        // gesture.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, at: Float) = slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, y, 0))
        send(MotionEvent.ACTION_DOWN, x)
        // Ten equal moves from x to x + dx, so the slider follows the finger in steps and does not
        // jump.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, x + dx * i / 10)
        send(MotionEvent.ACTION_UP, x + dx)
        // Lets the layout react to the slider's new value before the caller measures anything.
        idle(100)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: the delete message wraps
    fun leaderboardFiltersSortsAndDeletes() {
        // Stores a VERY_EASY time of the given seconds with assist flags. The optional arguments
        // decide which leaderboard filters let that time through.
        fun add(seconds: Long, highlight: Boolean = true, validated: Boolean = true) =
            addNewSudokuTime(SudokuTime(VERY_EASY, 0L, seconds * 1000).apply {
                isDigitHighlightEnabled = highlight
                isRemainingDigitCountEnabled = true
                isAutomaticPencilRemovalEnabled = true
                isValidationUsed = validated
            }, ctx)
        // Four VERY_EASY times are stored: 90 s and 30 s with highlight and validation, 60 s
        // without validation, and 45 s without highlight. The EASY 10 s time must not appear in
        // the very easy list.
        add(90); add(30); add(60, validated = false); add(45, highlight = false)
        addNewSudokuTime(SudokuTime(EASY, 0L, 10000), ctx)
        val a = launchApp().get()
        a.press(R.id.leaderboard_button)
        // The default filters show validated times made with highlight, shortest first: 30 s, then
        // 90 s.
        assertEquals(listOf("30秒", "1分 30秒"), a.rows())
        // The validation toggle switches the list to times made without validation, which leaves
        // only the 60 s time. A second press switches it back.
        a.press(R.id.validation_indicator_container)
        assertEquals(listOf("1分 0秒"), a.rows())
        a.press(R.id.validation_indicator_container)

        // Changing an assist in the prompt and then cancelling keeps the list as it was. Applying
        // the same change shows only the 45 s time, the one made without highlight.
        a.press(R.id.assist_indicator_container)
        a.press(R.id.highlight_digit_container)
        a.press(R.id.leaderboard_assists_prompt_cancel)
        assertEquals(listOf("30秒", "1分 30秒"), a.rows())
        a.press(R.id.assist_indicator_container)
        a.press(R.id.highlight_digit_container)
        a.press(R.id.leaderboard_assists_prompt_apply)
        assertEquals(listOf("45秒"), a.rows())

        // Opens the delete prompt for the single shown row.
        val row = a.view<ListView>(R.id.leaderboard_activity_list_view).getChildAt(0)
        tap(row.findViewById(R.id.leaderboard_element_delete)); idle()
        // The bottom of the positive button must not pass the prompt's content bottom, which is
        // the prompt's height minus its bottom padding. This fails if a wrapped message pushes the
        // buttons out of view.
        val (button, box) = listOf(IntArray(2), IntArray(2))
        a.view<View>(R.id.prompt_positive_button).let { it.getLocationInWindow(button); button[1] += it.height }
        a.view<View>(R.id.prompt_container).let { it.getLocationInWindow(box); box[1] += it.height - it.paddingBottom }
        assertTrue("buttons shown whole: ${button[1]} > ${box[1]}", button[1] <= box[1])
        a.press(R.id.prompt_positive_button)
        // With no validation, the no-highlight filter matches nothing: the only remaining time, 60
        // s, was made with highlight on. So the empty-list text must show.
        assertEquals(emptyList<String>(), a.rows())
        a.press(R.id.validation_indicator_container)
        assertEquals(View.VISIBLE, a.view<View>(R.id.leaderboard_no_times_text).visibility)
    }

    @Test
    fun settingsAreStoredAndReadByTheNextScreens() {
        val a = launchApp().get()
        a.press(R.id.settings_button)
        a.press(R.id.settings_controls_button)
        // One tap on the same-digit switch must write false to storage at once.
        a.press(R.id.show_same_digit_switch)
        assertFalse(loadSetting(R.string.settings_show_same_digits, ctx))
        // Goes back to the settings list. The idle lets the screen change finish.
        a.onBackPressed(); idle()
        a.press(R.id.settings_gameplay_button)
        // Stored true (default) and false (first launch): a tap stores the other value.
        a.press(R.id.time_counter_switch)
        a.press(R.id.hold_cell_erase_switch)
        assertFalse(loadSetting(R.string.settings_time_counter, ctx))
        assertTrue(loadSetting(R.string.settings_hold_to_erase, ctx))

        // Saves an unfinished game with a 5 in its first playable cell, so the resumed board has a
        // value that hold-to-erase can remove.
        val sudoku = SudokuRepository.takeRandom(VERY_EASY, ctx)
        // Finds the first of the 81 cells, in row order, that is a PlayableSudokuCell.
        val cell = (0 until 81).first { sudoku.getCell(it) is PlayableSudokuCell }
        (sudoku.getCell(cell) as PlayableSudokuCell).value = 5
        saveUnfinishedSudoku(ctx, UnfinishedSudoku(sudoku, 1000L))
        // Two backs lead to the main menu, where resuming the saved game is offered.
        a.onBackPressed(); idle()
        a.onBackPressed(); idle()
        a.press(R.id.main_resume_game_button)
        // The time counter that was switched off must be hidden in the game.
        assertEquals(View.GONE, a.view<View>(R.id.time_counter).visibility)
        val board = a.view<SudokuBoardView>(R.id.sudoku_board_view)
        // Each cell takes a ninth of the board width, and the same edge is used down the board.
        // For cell 12 the tap lands (3 + 0.5) edges across and (1 + 0.5) edges down.
        val edge = board.width / 9f
        // An 800 ms hold must use the stored hold-to-erase setting and clear the 5.
        tap(board, (cell % 9 + 0.5f) * edge, (cell / 9 + 0.5f) * edge, holdMillis = 800)
        assertNull(board.getCell(cell).value)

        a.onBackPressed(); idle()
        a.press(R.id.leaderboard_button)
        // The leaderboard must also follow the settings changed above, so its highlight bubble is
        // inactive.
        assertFalse(a.view<BubbleView>(R.id.leaderboard_highlight_bubble).isActive)
        a.onBackPressed(); idle()
        a.press(R.id.settings_button)
        // Each document entry in settings must start WebviewActivity with its title and an http
        // URL. The start is read from the application's queue.
        for ((id, title) in listOf(com.chengzipie.sudoku.R.id.settings_cz_user to "用户协议",
                com.chengzipie.sudoku.R.id.settings_cz_privacy to "隐私政策")) {
            a.press(id)
            val intent = shadowOf(ctx).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
            assertEquals(title, intent.getStringExtra("title"))
            assertTrue(intent.getStringExtra("url")!!.startsWith("http://"))
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun layoutSettingsResizeLiveApplyAndCancel() {
        val a = launchApp().get()
        a.openLayoutSettings()
        // The board and the root are measured before and after each drag to prove that the resize
        // happens live.
        val board = a.view<View>(R.id.sudoku_board_view)
        val root = a.view<View>(R.id.root_constraint_layout)
        val width = board.width
        // Dragging the width slider right from 0 must make the board narrower.
        drag(a.view(R.id.width_slider), 0f, 40f)
        assertTrue(board.width < width)
        val top = board.top
        // Dragging the position slider right from its middle must move the board up.
        drag(a.view(R.id.position_slider), 0.5f, 60f)
        assertTrue(board.top < top)
        drag(a.view(R.id.height_slider), 0f, 40f)
        // The root size and board top after all three drags. These must be stored and then reused
        // by the game screen.
        val applied = listOf(root.width, root.height, board.top)

        a.press(R.id.apply_button)
        idle()
        // Apply stores the root's width and height as the layout size.
        assertEquals(applied.take(2), listOf(ctx.sudokuLayoutWidth, ctx.sudokuLayoutHeight))
        a.onBackPressed(); idle()
        // A new game must show the same root size and the same board top as the layout screen did.
        a.press(R.id.main_start_game_button)
        val game = a.view<View>(R.id.root_constraint_layout)
        assertEquals(applied, listOf(game.width, game.height, a.view<View>(R.id.sudoku_board_view).top))

        a.onBackPressed(); idle()
        a.openLayoutSettings()
        // A later drag followed by cancel must keep the stored width and return to the settings
        // screen.
        drag(a.view(R.id.width_slider), 0.2f, 60f)
        a.press(R.id.cancel_button)
        assertEquals(applied[0], ctx.sudokuLayoutWidth)
        assertNotNull(a.findViewById<View>(R.id.settings_sudoku_layout))
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp")
    fun layoutSettingsNotAvailableWhenNothingFits() {
        // On a 240 by 400 dp screen, the layout screen shows its not-available text in place of
        // the sliders.
        val a = launchApp().get()
        a.openLayoutSettings()
        assertEquals(View.VISIBLE, a.view<View>(R.id.layout_settings_prompt_not_available).visibility)
        assertEquals(View.GONE, a.view<View>(R.id.layout_settings_prompt_settings).visibility)
    }

    @Test
    fun themePickedAppliesEverywhereAndSurvivesRestart() {
        val a = launchApp().get()
        val selector = a.view<ThemeSelector2>(R.id.theme_selector)
        // The selector must offer nine themes.
        assertEquals(9, selector.themeChoice.size)
        // Each entry is treated as a square with side h. The second tap hits the centre of entry
        // 1, which the checks below expect to become the theme.
        val h = selector.height.toFloat()
        tap(selector, selector.width - h / 2, h / 2)
        tap(selector, 1.5f * h, h / 2)
        val theme = selector.themeChoice[1]
        // Checks the running activity and a fresh launch, so the choice must apply at once and
        // also be restored from storage.
        for (b in listOf(a, launchApp().get())) {
            assertEquals(theme, b.view<ButtonView>(R.id.back_button).theme)
            assertEquals(theme, b.view<ButtonView>(R.id.settings_button).theme)
            // Theme colour 16 must colour both the status bar and the navigation bar.
            assertEquals(theme.getColor(16), b.window.statusBarColor)
            assertEquals(theme.getColor(16), b.window.navigationBarColor)
        }
    }

    @Test
    fun shopWithoutBillingShowsNoConnection() {
        val a = launchApp().get()
        // Opens the shop directly through navigation. Without a billing connection in tests, it
        // must show its error text and no item buttons.
        a.onNavigate(Navigatable.SHOP); idle()
        val shop = a.view<LinearLayout>(R.id.shop_linear_layout)
        assertEquals(a.getString(R.string.shop_no_connection),
            shop.findViewById<TextView>(R.id.shop_error_msg).text.toString())
        assertNull(shop.findViewById(R.id.shop_item_button))
    }

    @Test
    fun mainMenuRateTutorialAndBack() {
        val a = launchApp().get()
        val app = shadowOf(ctx)
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // With checkActivities(true), starting an activity that nothing resolves throws. So a
        // recorded tutorial start shows that TutorialActivity resolves.
        app.checkActivities(true)
        a.press(com.chengzipie.sudoku.R.id.main_menu_tutorial)
        val intent = app.nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, intent.component!!.className)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
        tutorial.onBackPressed()
        assertTrue(tutorial.isFinishing)

        // The shop button here opens the rate prompt. While activity checks are on, no market app
        // resolves, so a toast shows and no rated version is stored.
        a.press(R.id.shop_button)
        a.press(R.id.prompt_positive_button)
        assertEquals("您的手机未安装应用市场", ShadowToast.getTextOfLatestToast())
        assertNull(prefs.getString("app_rated_version", null))
        app.checkActivities(false)
        // With checks off, the market intent is recorded and the app's version name is stored as
        // the rated version.
        a.press(R.id.shop_button)
        a.press(R.id.prompt_positive_button)
        val market = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=" + a.packageName, market.dataString)
        assertEquals(BuildConfig.VERSION_NAME, prefs.getString("app_rated_version", null))

        // Back on the main menu must finish the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
