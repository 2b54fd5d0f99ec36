/*
 * Shows a sudoku board in a preview mode where the player resizes and moves it with a
 * layout-settings prompt, then saves the result. After the fade-in it reads a pixel range: the
 * minimum size comes from resources and the maximum from the root wrapper's current size. About
 * 300 ms later it opens the prompt, seeded with the saved values turned into 0..1 slider
 * fractions. Each slider callback turns its fraction back into pixels or a bias and applies it to
 * the layout at once. onApply stores the converted values and onClose returns to settings.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.os.Handler
import androidx.constraintlayout.widget.ConstraintSet
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.settings.sudokuBoardBias
import ee.britebex.android.dustlandsudoku.data.settings.sudokuLayoutHeight
import ee.britebex.android.dustlandsudoku.data.settings.sudokuLayoutWidth
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPrompt
import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPromptArgs

class SudokuLayoutSettings(
    args: ActivityArgs,
    sudokuActivityArgs: SudokuActivityArgs,
    theme: Theme
) : SudokuActivity(args, sudokuActivityArgs, theme),
    LayoutSettingsPrompt.LayoutSettingsChangedListener {

    override val activityLayoutId: Int
        get() = R.layout.sudoku_layout_settings

    override fun afterFadeIn() {
        super.afterFadeIn()

        // The posted call reads the sizes again on a later turn of the message loop, so the prompt
        // posted below sees the wrapper's measured size even if layout had not finished when this
        // ran.
        Handler().postDelayed({
            setupMinAndMaxValues()
        }, 1L)
        setupMinAndMaxValues()

        // The prompt gets the saved values as fractions of the min..max range, and each
        // dimension's slider is enabled only if that range is non-empty.
        Handler().postDelayed({
            layoutSettingsPrompt(
                LayoutSettingsPromptArgs(
                    this,
                    getInitialWidthValue(),
                    getInitialHeightValue(),
                    getInitialPositionValue(),
                    isWidthAllowed(),
                    isHeightAllowed(),
                    isPositionAllowed()
                )
            )
        }, 300L)
    }

    /**
     * The player cannot leave this preview directly; back always goes to the settings screen.
     */
    override val isExitable: Boolean
        get() = false

    override fun onBackPressed() {
        navigateTo(Navigatable.SETTINGS)
    }

    override fun pauseGame() {}

    override fun prepareGame(state: PlayableSudoku) {
        gameController.prepareGame(state)
    }

    /**
     * The analytics hooks are left empty, so the preview records no game starts or resumes.
     */
    override fun logNewGameStart(difficulty: SudokuDifficulty, isOldLost: Boolean) {

    }

    override fun logResumeGame(difficulty: SudokuDifficulty) {

    }

    /**
     * Clones the wrapper's current constraints and changes only the inner layout's max width,
     * which keeps all other constraints as they are.
     */
    override fun onWidthChanged(value: Float) {
        val width = getWidthFromValue(value)
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootWrapper)
        constraintSet.constrainMaxWidth(R.id.root_constraint_layout, width)
        constraintSet.applyTo(rootWrapper)
    }

    override fun onHeightChanged(value: Float) {
        val height = getHeightFromValue(value)
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootWrapper)
        constraintSet.constrainMaxHeight(R.id.root_constraint_layout, height)
        constraintSet.applyTo(rootWrapper)
    }

    /**
     * The fraction is inverted before use, so slider 0.2 gives a vertical bias of 0.8 for the
     * board.
     */
    override fun onPositionChanged(value: Float) {
        val position = getPositionFromValue(value)
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootConstraintLayout)
        constraintSet.setVerticalBias(R.id.sudoku_board_view, position)
        constraintSet.applyTo(rootConstraintLayout)
    }

    /**
     * Stores pixel sizes and a bias rather than raw fractions, so later readers do not depend on
     * this screen's range.
     */
    override fun onApply(width: Float, height: Float, position: Float) {
        context.sudokuLayoutWidth = getWidthFromValue(width)
        context.sudokuLayoutHeight = getHeightFromValue(height)
        context.sudokuBoardBias = getPositionFromValue(position)
    }

    /**
     * Waits 150 ms before leaving the screen.
     */
    override fun onClose() {
        Handler().postDelayed({ onBackPressed() }, 150L)
    }

    /**
     * These stay 0 until setupMinAndMaxValues runs, and every conversion below reads them.
     */
    private var maxWidth: Int = 0
    private var minWidth: Int = 0
    private var maxHeight: Int = 0
    private var minHeight: Int = 0

    private fun setupMinAndMaxValues() {
        minWidth = context.resources.getDimensionPixelSize(R.dimen.min_sudoku_width)
        minHeight = context.resources.getDimensionPixelSize(R.dimen.min_sudoku_height)
        maxWidth = rootWrapper.width
        maxHeight = rootWrapper.height
    }

    /**
     * For example, with minHeight 200, maxHeight 1000 and value 0.5, the result is 200 + 400 = 600
     * px, and toInt drops any fraction.
     */
    private fun getHeightFromValue(heightValue: Float): Int {
        return minHeight + ((maxHeight - minHeight) * heightValue).toInt()
    }

    private fun getWidthFromValue(widthValue: Float): Int {
        return minWidth + ((maxWidth - minWidth) * widthValue).toInt()
    }

    /**
     * This is the inverse of getWidthFromValue: a stored 600 with range 200..1000 gives 400/800 =
     * 0.5, and no stored width gives 0.
     */
    private fun getInitialWidthValue(): Float {
        val initialWidth = context.sudokuLayoutWidth ?: minWidth

        return (initialWidth - minWidth).toFloat() / (maxWidth - minWidth)
    }

    private fun getInitialHeightValue(): Float {
        val initialHeight = context.sudokuLayoutHeight ?: minHeight

        return (initialHeight - minHeight).toFloat() / (maxHeight - minHeight)
    }

    /**
     * A saved bias of 0.3 gives slider 0.7, and with nothing saved the result is 0.5.
     */
    private fun getInitialPositionValue(): Float {
        return 1f - (context.sudokuBoardBias ?: 0.5f)
    }

    private fun isWidthAllowed() = maxWidth > minWidth

    private fun isHeightAllowed() = maxHeight > minHeight

    /**
     * Moving the board is allowed when either dimension can change, or when the maximum width is
     * no larger than the board view's current height.
     */
    private fun isPositionAllowed() = isWidthAllowed()
            || isHeightAllowed()
            || maxWidth <= sudokuBoardView.height

    // The slider value is the inverse of the board's vertical bias
    private fun getPositionFromValue(positionValue: Float) = 1 - positionValue
}
