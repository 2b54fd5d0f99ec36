/*
 * Plays the game end to end through NativeActivity as a player would: launch, the main menu, the
 * game screen, the leaderboard and the post-game controls. Taps go to the real views at points
 * computed from their layout. The helpers read state from two places: the board view's live state,
 * and the unfinished game saved for a difficulty (VERY_EASY unless another is given). Most checks
 * therefore compare what the screen shows with what was stored. The drawing checks render the
 * board or the digit picker under native graphics and read either one pixel or the drawn texts.
 * The fixed 360x640dp xhdpi configuration keeps the computed touch points stable.
 */
package ee.britebex.android.dustlandsudoku.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.chengzipie.sudoku.BuildConfig
import ee.britebex.android.dustlandsudoku.*
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.data.settings.setSetting
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs
import ee.britebex.android.dustlandsudoku.data.times.getSudokuTimes
import ee.britebex.android.dustlandsudoku.data.unfinished.*
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty.*
import ee.britebex.android.dustlandsudoku.sudoku.playable.*
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.sudokuboard.SudokuBoardView
import ee.britebex.android.dustlandsudoku.view.text.TextView
import ee.britebex.android.dustlandsudoku.view.timecounter.TimeCounter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The game jobs driven through NativeActivity's real screens, as a player taps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GameJobsTest {
    /**
     * Each test sets this through launchApp before any helper below uses a or board.
     */
    private lateinit var app: ActivityController<NativeActivity>
    private val a get() = app.get()
    /**
     * A getter, so each use reads the activity and view of the current controller, even after a
     * relaunch.
     */
    private val board get() = a.view<SudokuBoardView>(R.id.sudoku_board_view)

    // Screens hand work to short-lived threads, so real time passes between looper runs.
    private fun settle() = repeat(8) { Thread.sleep(30); idle(500) }
    private fun click(id: Int) { tap(a.view(id)); settle() }
    /**
     * False both for a missing view and for a view hidden by itself or by a parent.
     */
    private fun shown(id: Int) = a.findViewById<View>(id)?.isShown == true
    private fun saved(d: SudokuDifficulty = VERY_EASY) = loadUnfinishedSudoku(a, d)
    private fun v(i: Int) = board.state.getCell(i).value
    /**
     * The solution digit of cell i, taken from the stored game. It needs a save to exist, and
     * starting a game makes one.
     */
    private fun sol(i: Int) = (saved()!!.sudoku.getCell(i) as PlayableSudokuCell).supposedValue
    /**
     * Indices whose cell is a PlayableSudokuCell, in board order.
     */
    private fun empties() = (0..80).filter { board.state.getCell(it) is PlayableSudokuCell }
    /**
     * An empty list when the cell is not a pencil cell.
     */
    private fun marks(i: Int) = (board.state.getCell(i) as? PlayableSudokuPencilCell)?.digits ?: emptyList<Int>()
    /** Cells animate on the wall clock; without animations the board draws at rest. */
    private fun startAtRest() {
        // The setting is written after launch but before the game starts, so the game screen opens
        // with animations already off.
        app = launchApp()
        setSetting(R.string.settings_on_board_animations, false, a)
        click(R.id.main_start_game_button)
    }

    private fun newGame() { app = launchApp(); click(R.id.main_start_game_button) }

    private fun cell(i: Int, hold: Long = 0) {
        // Treats the board as square with no padding. The centre of cell i is (w * (column + .5),
        // w * (row + .5)). For example, on a 900 px board cell 10 is at (150, 150).
        val w = board.width / 9f
        tap(board, w * (i % 9 + .5f), w * (i / 9 + .5f), hold)
    }

    /** Digit buttons: 2 rows of 5 (1-5, 6-9 and erase), centred, gap = diameter / (20/3). */
    private fun digit(d: Int) {
        val view = a.view<View>(R.id.digit_selection_view)
        val r = 20 / 3f
        // The diameter is chosen so that five discs and four gaps fill the width: 5 * dia + 4 *
        // dia / r equals the width.
        var dia = view.width * r / (5 * r + 4)
        // If two rows would not fit, the diameter is set so that 2 * dia + dia / r equals the
        // height.
        if (2 * dia + dia / r >= view.height) dia = view.height * r / (2 * r + 1)
        val step = dia + dia / r
        // Digits 1 to 9 take slots 0 to 8, and erase (0) takes slot 9. Slot i is in column i % 5
        // and row i / 5. For example, digit 7 is slot 6: one step left of the centre and half a
        // step below it.
        val i = if (d == 0) 9 else d - 1
        tap(view, view.width / 2f + (i % 5 - 2) * step, view.height / 2f + (i / 5 - .5f) * step)
    }

    @Test
    fun selectorSavesAndResumeShowsPerDifficulty_backAndPauseSave() {
        newGame()
        // Two empty cells of the new game. The back press must save the solution digit entered in
        // e.
        val (e, f) = empties()
        cell(e); digit(sol(e))
        a.onBackPressed(); settle()
        assertEquals(sol(e), saved()!!.sudoku.getCell(e).value)
        assertTrue(shown(R.id.main_resume_game_button))
        val selector = a.view<View>(R.id.difficulty_selector)
        // A tap near the right edge steps the selector to position 1. No game is saved there, so
        // Resume hides.
        tap(selector, selector.width - 5f); settle()
        assertEquals(1, loadSelectorPosition(R.string.selector_difficulty, a))
        assertFalse(shown(R.id.main_resume_game_button))
        // A drag from 30% to 70% of the width steps back to position 0, and the VERY_EASY save
        // shows Resume again.
        fling(selector, selector.width * .3f, selector.width * .7f)
        assertEquals(0, loadSelectorPosition(R.string.selector_difficulty, a))
        assertTrue(shown(R.id.main_resume_game_button))

        // Stores the same puzzle with an hour elapsed, so after resuming the counter must start
        // from the saved duration.
        saveUnfinishedSudoku(a, UnfinishedSudoku(saved()!!.sudoku, 3_600_000))
        click(R.id.main_resume_game_button)
        assertEquals(sol(e), v(e))
        assertTrue(a.view<TimeCounter>(R.id.time_counter).time >= 3_600_000)
        cell(f); digit(sol(f))
        // Pausing the activity on its own must save the second entry.
        app.pause()
        assertEquals(sol(f), saved()!!.sudoku.getCell(f).value)
    }

    @Test
    fun newGameAsksBeforeLosingProgressAndToastsWhenNoneStored() {
        newGame()
        // The new game is stored as soon as it starts, before any move.
        val first = saved()!!.sudoku.toString()
        a.onBackPressed(); settle()
        click(R.id.main_start_game_button)
        click(R.id.prompt_negative_button)
        assertEquals(first, saved()!!.sudoku.toString())
        click(R.id.main_start_game_button)
        click(R.id.prompt_positive_button)
        assertNotEquals(first, saved()!!.sudoku.toString())
        assertEquals(VERY_EASY, board.state.difficulty)
        val second = saved()!!.sudoku.toString()

        a.onBackPressed(); settle()
        // Takes every VERY_EASY puzzle, so the next start finds none.
        while (SudokuRepository.takeRandom(VERY_EASY, a) != null) Unit
        click(R.id.main_start_game_button)
        click(R.id.prompt_positive_button)
        // The exact toast text is compared. The menu screen stays as it was.
        assertEquals("数独程序还未准备就绪~", ShadowToast.getTextOfLatestToast())
        // The game in progress stays when no new one could be had.
        assertEquals(second, saved()?.sudoku?.toString())
        assertTrue(shown(R.id.main_start_game_button))
    }

    @Test
    fun play() {
        newGame()
        // Two empty cells in one row: f's pencil marks are in e's scope.
        val (e, f) = empties().let { c -> c.firstNotNullOf { x -> c.firstOrNull { it > x && it / 9 == x / 9 }?.let { x to it } } }
        val s = sol(e)
        // A digit other than s: s % 9 + 1 maps 1 to 8 onto the next digit and 9 onto 1.
        val other = s % 9 + 1
        cell(e); digit(s); assertEquals(s, v(e))
        // Entering the same digit a second time clears the cell.
        digit(s); assertNull(v(e))
        // Entering it again and then erasing also leaves the cell empty.
        digit(s); digit(0); assertNull(v(e))

        val pencil = a.view<ButtonView>(R.id.button_pencil)
        tap(pencil); assertTrue(pencil.isActive)
        // In pencil mode, s marks f. Tapping other twice adds its mark and then removes it, so
        // only s is left.
        cell(f); digit(s); digit(other); digit(other)
        assertEquals(listOf(s), marks(f))
        // Placing s in e, which is in the same row, drops s from f's marks. Undo restores both the
        // empty e and the mark.
        tap(pencil); cell(e); digit(s)
        assertEquals(s, v(e)); assertEquals(emptyList<Int>(), marks(f))
        tap(a.view(R.id.button_undo))
        assertNull(v(e)); assertEquals(listOf(s), marks(f))

        val given = (0..80).first { board.state.getCell(it) is LockedSudokuCell }
        val gv = v(given)!!
        // A given cannot become the active cell.
        cell(given); assertNull(board.activeCell)
        // A digit picked with no active cell leaves the given unchanged. Tapping e afterwards
        // enters that digit.
        digit(gv % 9 + 1); cell(given); assertEquals(gv, v(given))
        cell(e); assertEquals(gv % 9 + 1, v(e))
        digit(gv % 9 + 1)

        // Declining the restart keeps the entry. Accepting it clears both entries and pencil
        // marks.
        click(R.id.button_restart); click(R.id.prompt_negative_button)
        assertEquals(gv % 9 + 1, v(e))
        click(R.id.button_restart); click(R.id.prompt_positive_button)
        assertNull(v(e)); assertEquals(emptyList<Int>(), marks(f))

        // Erase gestures, off (as after first open), then on.
        cell(e); digit(s); cell(f); digit(sol(f))
        // With both erase settings off, a 700 ms hold on e and a double tap on f leave both digits
        // in place.
        cell(e, hold = 700); cell(f); cell(f)
        assertEquals(s, v(e)); assertEquals(sol(f), v(f))
        // After both settings are turned on, the game is left and resumed, and the same gestures
        // then erase both cells.
        setSetting(R.string.settings_double_tap_erase, true, a)
        setSetting(R.string.settings_hold_to_erase, true, a)
        a.onBackPressed(); settle(); click(R.id.main_resume_game_button)
        cell(e, hold = 700); cell(f); cell(f)
        assertNull(v(e)); assertNull(v(f))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun validateShowsWrongCellsOrTheCheckAndMarksTheGame() {
        startAtRest()
        val e = empties()[0]
        // sol(e) % 9 + 1 is always a wrong digit. After validating, the board draws e in theme
        // colour 9 and the save is marked validated.
        cell(e); digit(sol(e) % 9 + 1); click(R.id.button_validate)
        assertEquals(board.theme.getColor(9), disc(e))
        assertTrue(saved()!!.isValidated)

        cell(e); digit(sol(e))
        // With the correct digit in place, the check appears only after validating again.
        val check = a.view<View>(R.id.validation_check_container)
        assertFalse(check.isShown)
        click(R.id.button_validate)
        assertTrue(check.isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sameDigitHighlightRemainingCountsAndTimeCounter() {
        startAtRest()
        // A digit that is on the board between one and eight times, so at least one s is still to
        // be placed.
        val s = (1..9).first { d -> (0..80).count { v(it) == d } in 1..8 }
        val given = (0..80).first { v(it) == s }
        val e = empties()[0]
        // The number of s still to place. For example, with four on the board this is 9 - 4 = 5.
        val left = 9 - (0..80).count { v(it) == s }
        assertEquals("$left", remaining(s))
        // Entering s in e lowers the picker's counter by one.
        cell(e); digit(s); settle()
        assertEquals("${left - 1}", remaining(s))
        assertEquals(board.theme.getColor(13), disc(given))

        // With same-digit display off, the board still reports s as highlightable, but the given s
        // is drawn in a different colour.
        setSetting(R.string.settings_show_same_digits, false, a)
        a.onBackPressed(); settle(); click(R.id.main_resume_game_button)
        cell(e); settle()
        assertEquals(s, board.highlightableDigit)
        assertEquals(board.theme.getColor(11), disc(given))

        val counter = a.view<TimeCounter>(R.id.time_counter)
        val before = counter.text.toString()
        // Real time passes through the sleep, and then the looper runs 100 ms so the counter can
        // update its text.
        Thread.sleep(2100); idle(100)
        assertNotEquals(before, counter.text.toString())
    }

    @Test
    fun finishSavesTimeShowsLeaderboardThenPostGameStartsNewGame() {
        app = launchApp()
        // Validating first and this setting, written before the start, both set the assist flags
        // the time is stored with. The query below names that one combination.
        setSetting(R.string.settings_show_remaining_digits, false, a)
        click(R.id.main_start_game_button)
        click(R.id.button_validate)
        // Filling every empty cell with its solution finishes the game, and the save for it is
        // removed.
        for (i in empties()) { cell(i); digit(sol(i)) }
        settle()
        assertNull(saved())
        val times = getSudokuTimes(SudokuTimeArgs(VERY_EASY, true, false, true, true), a)
        assertEquals(1, times.size)
        val row = a.view<ListView>(R.id.leaderboard_list).getChildAt(0)
        val time = row.findViewById<TextView>(R.id.leaderboard_element_time)
        // The new time's row has a plain colour background, taken from the theme.
        assertEquals(board.theme.getColor(10), (time.background as ColorDrawable).color)

        click(R.id.leaderboard_prompt_close)
        assertTrue(shown(R.id.post_game_controls))
        val selector = a.view<View>(R.id.post_game_difficulty_selector)
        // The post-game selector steps to EASY. Starting then plays an EASY game that has its own
        // save.
        tap(selector, selector.width - 5f); settle()
        click(R.id.post_game_start_game_button)
        assertEquals(EASY, board.state.difficulty)
        assertNotNull(saved(EASY))
        assertTrue(shown(R.id.game_controls))
    }

    @Test
    fun infoShowsVersionAndOpensPlayableTutorialLeavingSavesAlone() {
        newGame()
        a.onBackPressed(); settle()
        val before = saved()!!.sudoku.toString()
        click(R.id.info_button)
        // The info prompt shows the build's version name.
        assertTrue(a.view<TextView>(R.id.info_prompt_app_version).text.contains(BuildConfig.VERSION_NAME))
        click(R.id.controls_tutorial_button)
        // The tutorial runs as a NONE game. Playing it and going back leaves the VERY_EASY save
        // untouched.
        assertEquals(NONE, board.state.difficulty)
        val e = empties()[0]
        cell(e); digit(3); assertEquals(3, v(e))
        a.onBackPressed(); settle()
        assertTrue(shown(R.id.main_start_game_button))
        assertEquals(before, saved()!!.sudoku.toString())
    }

    @Test
    fun logoCountsEveryTenthTapAfterLongPressAndThirdLongPressStartsNoneGame() {
        app = launchApp()
        val logo = a.view<View>(R.id.logo_view)
        // Ten plain taps before any long press show no toast.
        repeat(10) { tap(logo) }
        assertNull(ShadowToast.getLatestToast())
        // After a 1 s long press, the ninth tap shows no toast but the tenth does.
        tap(logo, holdMillis = 1000)
        repeat(9) { tap(logo) }
        assertNull(ShadowToast.getLatestToast())
        tap(logo)
        assertEquals("3 3 3 3 3 ", ShadowToast.getTextOfLatestToast())
        // Two more long presses, three in all, open a NONE game.
        tap(logo, holdMillis = 1000); tap(logo, holdMillis = 1000); settle()
        assertEquals(NONE, board.state.difficulty)
    }

    /**
     * Renders the whole board and samples the cell's column centre at 15% of its height. For
     * example, on a 900 px board cell 10 is read at (150, 115).
     */
    private fun disc(i: Int): Int {
        val bitmap = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
        board.draw(Canvas(bitmap))
        val w = board.width / 9f
        return bitmap.getPixel((w * (i % 9 + .5f)).toInt(), (w * (i / 9 + .15f)).toInt())
    }

    /** The counter drawn under digit [d] on the picker (labels are drawn in a larger font). */
    private fun remaining(d: Int): String? {
        val view = a.view<View>(R.id.digit_selection_view)
        val texts = mutableListOf<Pair<String, Float>>()
        // A Canvas subclass records each drawText call with its text size instead of drawing. The
        // largest size marks the digit labels.
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text to paint.textSize }
        })
        val big = texts.maxOf { it.second }
        // The counter is the text drawn right after the label, in a smaller size. The result is
        // null if there is none.
        val i = texts.indexOf("$d" to big)
        return texts.getOrNull(i + 1)?.takeIf { it.second < big }?.first
    }

    /**
     * Three events 15 ms apart, all at the vertical middle: down at from, one move halfway, and up
     * at to.
     */
    private fun fling(view: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_UP to to)
            .forEachIndexed { n, (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 15L, action, x, y, 0)) }
        settle()
    }
}
