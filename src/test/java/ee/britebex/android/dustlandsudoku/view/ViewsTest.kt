/*
 * Checks the app's custom views under native graphics at a fixed 360x640dp xhdpi size: the swipe
 * selector, the switch, the text ad bounds, the sudoku board, the pencil button and the theme
 * selector. Some tests use views inside a launched NativeActivity. Others build a view, or its
 * bounds helper, on its own and size it with layOut. Drawing is checked either by rendering into a
 * bitmap and reading pixels, or by a Canvas that records drawText calls. Touch goes through tap
 * and swipe, which send MotionEvents straight to the view.
 */
package ee.britebex.android.dustlandsudoku.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ee.britebex.android.dustlandsudoku.NativeActivity
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.selection.loadSelectorPosition
import ee.britebex.android.dustlandsudoku.data.themeselection.savedThemeName
import ee.britebex.android.dustlandsudoku.idle
import ee.britebex.android.dustlandsudoku.launchApp
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell
import ee.britebex.android.dustlandsudoku.tap
import ee.britebex.android.dustlandsudoku.view
import ee.britebex.android.dustlandsudoku.view.adview.TextAdViewBounds
import ee.britebex.android.dustlandsudoku.view.adview.TextAdViewParams
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.sudokuboard.SudokuBoardView
import ee.britebex.android.dustlandsudoku.view.swipeselector.SwipeSelectorView
import ee.britebex.android.dustlandsudoku.view.switchview.SwitchView
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2Animations
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2Bounds
import ee.britebex.android.dustlandsudoku.view.themeselector.ThemeSelector2Params
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The custom views on the app's own screens, in the saved theme. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ViewsTest {

    @Test
    fun difficultySelectorStepsOnArrowTapAndFling() {
        val activity = launchApp().get()
        val selector = activity.view<SwipeSelectorView>(R.id.difficulty_selector)
        // Reads the stored selector position, so each step checks both the view and what it saved.
        val saved = { loadSelectorPosition(R.string.selector_difficulty, activity) }
        assertEquals(0, selector.selection)

        // A tap within 5 px of the right edge moves one step forward.
        tap(selector, x = selector.width - 5f)
        idle(1000)
        assertEquals(1, selector.selection)
        assertEquals(1, saved())

        // A quick swipe to the left from the middle, released while still moving.
        swipe(selector, from = selector.width / 2f, to = selector.width / 2f - 120f)
        idle(1000)
        assertEquals(2, selector.selection)
        assertEquals(2, saved())

        // A slow drag past halfway onto the last label, released while moving, stays there.
        tap(selector, x = selector.width - 5f)
        idle(1000)
        // Treats the selector's height as 40 dp to get pixels per dp. Starting 57 dp from one edge
        // and ending 57 dp from the other spans nearly the whole width.
        val dp = selector.height / 40f
        // Sixty moves 10 ms apart make a slow drag, and it ends on the last position, 4.
        swipe(selector, from = selector.width - 57 * dp, to = 57 * dp, steps = 60)
        idle(1000)
        assertEquals(4, selector.selection)
        assertEquals(4, saved())

        // Measured before it has a theme, then themed: it draws.
        val late = SwipeSelectorView(activity, null).apply { setLabels(arrayOf("1", "2")) }
        layOut(late, 300, 60)
        late.theme = selector.theme
        // Only checks that drawing after the late theme completes; nothing in the output is
        // compared.
        draw(late)
    }

    @Test
    fun wideSwitchDrawsItsLabelInTheCircle() {
        // A bare switch laid out at 300 x 60. The recorded drawText y must fall in the lower half,
        // 30 to 60.
        val switch = SwitchView(RuntimeEnvironment.getApplication(), null)
        layOut(switch, 300, 60)
        var baseline = -1f
        switch.draw(object : Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { baseline = y }
        })
        assertTrue("baseline $baseline", baseline in 30f..60f)
    }

    @Test
    fun wrappedTextAdHoldsTextAndCloseIconWithin() {
        // With a text size of 40 px, the bounds are set to their own required size, and each touch
        // area must stay inside them to within half a pixel.
        val bounds = TextAdViewBounds(TextAdViewParams(RuntimeEnvironment.getApplication()).apply { textPaint.textSize = 40f })
        bounds.set(0f, 0f, bounds.requiredWidth, bounds.requiredHeight)
        assertTrue(bounds.closeIconTouchBounds.right <= bounds.right + 0.5f)
        assertTrue(bounds.textTouchBounds.left >= bounds.left - 0.5f)
    }

    @Test
    fun boardReportsTappedCellAndDrawsDigits() {
        val activity = startGame()
        val board = activity.view<SudokuBoardView>(R.id.sudoku_board_view)
        // The cell edge comes from the padded width, so (x, y) is the centre of the first empty
        // playable cell inside the padding.
        val edge = (board.width - board.paddingLeft - board.paddingRight) / 9f
        val cell = (0 until 81).first { board.getCell(it) is PlayableSudokuCell && board.getCell(it).value == null }
        val x = board.paddingLeft + (cell % 9 + 0.5f) * edge
        val y = board.paddingTop + (cell / 9 + 0.5f) * edge

        tap(board, x, y)
        assertEquals(cell, board.activeCell)
        settle()
        // A snapshot taken before a digit is entered, once the animations have settled.
        val before = draw(board)

        // Digit 3: the middle button of the top row of the 5 x 2 grid centred in the view.
        val digits = activity.view<View>(R.id.digit_selection_view)
        val r = 20f / 3f
        // The disc diameter is the smaller of the width fit and the height fit. The top row's
        // centre is half a step above the view's centre, where a step is d * (1 + 1 / r).
        val d = minOf(digits.width * r / (5 * r + 4), digits.height * r / (2 * r + 1))
        tap(digits, digits.width / 2f, digits.height / 2f - d * (1 + 1 / r) / 2)
        assertEquals(3, board.getCell(cell).value)

        settle()
        val after = draw(board)
        // Reads the edge-by-edge square around the tapped cell. Its pixels must change once 3 is
        // drawn.
        val cellPixels = { b: Bitmap -> IntArray((edge * edge).toInt()).also {
            b.getPixels(it, 0, edge.toInt(), (x - edge / 2).toInt(), (y - edge / 2).toInt(), edge.toInt(), edge.toInt())
        }.toList() }
        assertNotEquals(cellPixels(before), cellPixels(after))
    }

    @Test
    fun pencilButtonTogglesOnTap() {
        val pencil = startGame().view<ButtonView>(R.id.button_pencil)
        assertFalse(pencil.isActive)
        tap(pencil)
        assertTrue(pencil.isActive)
        tap(pencil)
        assertFalse(pencil.isActive)
    }

    @Test
    fun themeSelectorListsGivenThemesAndReportsTappedOne() {
        val activity = launchApp().get()
        val selector = activity.view<ThemeSelector2>(R.id.theme_selector)
        val themes = selector.themeChoice
        // Same geometry as the view's own; the active theme is the first, so the list sits at its start.
        val bounds = ThemeSelector2Bounds(ThemeSelector2Params(activity).apply { themeChoice = themes })
        bounds.drawableBounds.set(0f, 0f, selector.width.toFloat(), selector.height.toFloat())

        // Tapping the icon opens the list of theme options.
        tap(selector, bounds.iconHighlightBounds.centerX(), bounds.iconHighlightBounds.centerY())
        settle()
        val shown = draw(selector)
        // Options from the icon's edge on sit behind it.
        val visible = themes.indices.filter {
            (bounds.themeOptionBoundsAtIndex(it)?.centerX() ?: Float.MAX_VALUE) < bounds.iconHighlightBounds.left
        }
        // At least two options must be left of the icon so the check compares more than the active
        // one.
        assertTrue(visible.size > 1)
        for (i in visible) {
            val option = bounds.themeOptionBoundsAtIndex(i)!!
            // The active option is a ring around its background colour, the others a dot of their accent.
            val expected = themes[i].getColor(if (i == 0) 17 else 10)
            assertEquals("option $i", expected, shown.getPixel(option.centerX().toInt(), option.centerY().toInt()))
        }

        // A change of theme expands the option tapped and collapses the one left.
        ThemeSelector2Animations(ThemeSelector2Params(activity), bounds).apply {
            animateThemeOptionChange(0, visible.last())
            assertTrue(isThemeExpanding(visible.last()) && isThemeCollapsing(0))
        }

        val option = bounds.themeOptionBoundsAtIndex(visible.last())!!
        // Tapping the last visible option must end with its name saved as the theme.
        tap(selector, option.centerX(), option.centerY())
        settle()
        idle(2000)
        assertEquals(themes[visible.last()].name, activity.savedThemeName)
    }

    /**
     * Launches, taps Start and waits for the board: 100 ms of real time for the game thread, then
     * 3 s of looper time.
     */
    private fun startGame(): NativeActivity {
        val activity = launchApp().get()
        tap(activity.view(R.id.main_start_game_button))
        // The game screen starts its game from a thread of its own, 10 ms after it shows.
        Thread.sleep(100)
        idle(3000)
        return activity
    }

    /** The board's and the theme selector's animations run on the real clock, not the looper's. */
    private fun settle() {
        Thread.sleep(800)
        idle(100)
    }

    private fun layOut(view: View, width: Int, height: Int) {
        // EXACTLY specs force the view to the given size, whatever size it would ask for.
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        view.layoutParams = ViewGroup.LayoutParams(width, height)
        view.measure(exactly(width), exactly(height))
        view.layout(0, 0, width, height)
    }

    /**
     * A bitmap of the view's current size with the view drawn into it.
     */
    private fun draw(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        .also { view.draw(Canvas(it)) }

    /**
     * Sends a down event, then steps - 1 evenly spaced moves toward the end point, then an up at
     * to, all 10 ms apart. For example, steps = 5 moves at 20%, 40%, 60% and 80% of the way.
     */
    private fun swipe(view: View, from: Float, to: Float, steps: Int = 5) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        val event = { dt: Long, action: Int, x: Float -> MotionEvent.obtain(t, t + dt, action, x, y, 0) }
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, from))
        for (step in 1 until steps) view.dispatchTouchEvent(event(step * 10L, MotionEvent.ACTION_MOVE, from + (to - from) * step / steps))
        view.dispatchTouchEvent(event(steps * 10L, MotionEvent.ACTION_UP, to))
    }
}
