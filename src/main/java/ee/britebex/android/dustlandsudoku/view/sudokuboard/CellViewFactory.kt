/*
 * Builds one CellView per cell of the current sudoku, placed on a grid of square cells starting at
 * boardTopLeft. Each view takes its cell type, its digit or pencil marks and its highlights from
 * the factory's mutable fields, so those fields must be set before each call to getCellViews. Each
 * new view is linked to the view at the same index from the previous call so changes can be
 * detected. Changed views then get staggered animation delays in a random order.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard

import ee.britebex.android.dustlandsudoku.sudoku.SudokuBoard
import ee.britebex.android.dustlandsudoku.sudoku.playable.LockedSudokuCell
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuPencilCell
import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell
import java.util.LinkedList

class CellViewFactory(
    val sudoku: PlayableSudoku?,
    val boardTopLeft: Point,
    val cellWidth: Float,
    var paints: SudokuBoardPaints
) {
    companion object {
        /**
         * Upper bound of the total stagger spread over all animated views on an ordinary redraw;
         * the start-game value applies when there are no previous views.
         */
        const val MAX_DELAY_TIME = 250
        const val MAX_DELAY_TIME_START_GAME = 500
    }

    /**
     * Indexed by cell index and read without a bounds check, so it needs an entry for every cell
     * before getCellViews runs; the empty default throws on the first cell.
     */
    var shownInvalidCells: BooleanArray = booleanArrayOf()
    var activeCell: Int? = null
    var highlightableDigit: Int? = null
    var showLockedCells = true
    var areAnimationsEnabled = true
    /**
     * Index of the cell that just received a digit; that view plays animatePlaced and is left out
     * of the random stagger.
     */
    var placedCell: Int? = null

    /**
     * @param previousCellViews (may be null) [CellView]s associated with the current view.
     */
    fun getCellViews(previousCellViews: List<CellView>?): List<CellView> {
        if (sudoku == null) {
            return emptyList()
        }
        val cellViews = mutableListOf<CellView>()
        val viewsToAnimate = LinkedList<CellView>()
        // No previous views means the board is drawn for the first time. That selects the longer
        // spread and animates every filled cell.
        val areCellViewsPresent = arePreviousCellsPresent(previousCellViews)

        sudoku.forEachIndexed { index, playableCell ->
            val cellsTopLeftPoint = getCellsTopLeftPoint(index)
            val cellView = CellView(cellsTopLeftPoint, cellWidth).apply {
                setPaints(this@CellViewFactory.paints)
                // Null on the first draw; otherwise the view built for this index on the last
                // call.
                previousCell = getPreviousCellView(previousCellViews, index)
                addCellType(playableCell)
                addSameDigitHighlightIfNecessary(playableCell)
                addInvalidityHighlightIfNecessary(index)
                addSelectionHighlightIfNecessary(index)
            }
            // Checked in priority order: the placed cell, then any view whose highlight or digit
            // changed, then on a first draw every non-empty cell.
            if (index == placedCell && areAnimationsEnabled) {
                cellView.animatePlaced()
            } else if (cellView.hasHighlightChanged() || cellView.hasDigitChanged()) {
                viewsToAnimate.add(cellView)
            } else if (!areCellViewsPresent && !playableCell.isEmpty()) {
                viewsToAnimate.add(cellView)
            }
            cellViews.add(cellView)

        }

        // With animations off, collected views receive no delay call at all.
        if (areAnimationsEnabled) {
            setAnimationDelays(viewsToAnimate, !areCellViewsPresent)
        }
        return cellViews
    }

    /**
     * Gets the [CellView] at position [cellIndex] in [previousCellViews], if present.
     */
    private fun getPreviousCellView(
        previousCellViews: List<CellView>?,
        cellIndex: Int
    ): CellView? {
        // Null for a null or empty list; a non-empty list shorter than the sudoku throws here.
        return previousCellViews?.takeIf { it.isNotEmpty() }?.get(cellIndex)
    }

    /**
     * Example: 5 views with a 250 spread give 50 per view, so four random picks start at 0, 50,
     * 100 and 150 and the last one left starts at 200. Integer division truncates, so 3 views at
     * 500 step by 166, and more views than the spread gives a step of 0.
     */
    private fun setAnimationDelays(viewsToAnimate: LinkedList<CellView>, isGameStart: Boolean) {
        if (viewsToAnimate.isEmpty()) return

        var totalCount = viewsToAnimate.size
        val maxDelay = if (isGameStart) MAX_DELAY_TIME_START_GAME else MAX_DELAY_TIME
        var totalDelay = 0L
        val timePerView = maxDelay / totalCount

        // Each removal shrinks the list, so totalCount is lowered to keep the next random index
        // within the views that remain.
        repeat(totalCount - 1) {
            val randomIndex = getRandomIntegerInRange(0, totalCount - 1)
            viewsToAnimate.removeAt(randomIndex).animateWithDelay(totalDelay)
            totalCount--
            totalDelay += timePerView
        }

        viewsToAnimate[0].animateWithDelay(totalDelay)
    }

    private fun getRandomIntegerInRange(min: Int, max: Int): Int {
        if (min > max) {
            throw IllegalArgumentException("max must be greater than min")
        }
        // Math.random is in [0, 1), so scaling by the range size and truncating gives each integer
        // from min to max inclusive; min 0 and max 3 yields 0 to 3.
        return (Math.random() * (max - min + 1)).toInt() + min
    }
    /**
     * Returns true if [previousCellViews] is not null and is not an empty list, else false.
     */
    private fun arePreviousCellsPresent(
        previousCellViews: List<CellView>?
    ): Boolean {
        return previousCellViews != null && previousCellViews.isNotEmpty()
    }

    private fun CellView.addSelectionHighlightIfNecessary(cellIndex: Int) {
        val selectedIndex = activeCell ?: return
        if (selectedIndex == cellIndex) {
            setHighlight(CellView.Highlight.SELECTED)
        }
    }

    private fun CellView.addInvalidityHighlightIfNecessary(cellIndex: Int) {
        if (shownInvalidCells[cellIndex]) {
            setHighlight(CellView.Highlight.INVALID)
        }
    }

    /**
     * A pencil cell matches when its marks contain the digit; any other cell matches only a
     * non-null value equal to it.
     */
    private fun CellView.addSameDigitHighlightIfNecessary(playableCell: SudokuCell) {
        val highlightedDigit = highlightableDigit ?: return
        if (playableCell is PlayableSudokuPencilCell) {
            if (playableCell.contains(highlightedDigit)) {
                setHighlight(CellView.Highlight.SAME_DIGIT)
            }
        } else {
            val cellValue = playableCell.value
            if (cellValue != null) {
                if (highlightedDigit == cellValue) {
                    setHighlight(CellView.Highlight.SAME_DIGIT)
                }
            }
        }
    }

    private fun CellView.addCellType(playableCell: SudokuCell) {
        val cellValue = getCellValue(playableCell)

        when {
            // With showLockedCells off, locked cells fall through to the remaining branches.
            showLockedCells && playableCell is LockedSudokuCell -> {
                setLocked(true)
                setDigit(cellValue)
            }

            playableCell is PlayableSudokuPencilCell -> {
                setIsPencil(true)
                setPencilValues(playableCell.digits.toMutableList())
            }
            else -> setDigit(cellValue)
        }
    }

    /**
     * Returns [SudokuCell.value] for [playableCell] or 0 if null
     */
    private fun getCellValue(playableCell: SudokuCell): Int {
        return playableCell.value ?: 0
    }

    /**
     * Cells are squares of side cellWidth, so row 2, column 3 lands at boardTopLeft plus (3 ×
     * cellWidth, 2 × cellWidth).
     */
    private fun getCellsTopLeftPoint(cellIndex: Int): Point {
        val rowIndex = SudokuBoard.getRowIndex(cellIndex)
        val columnIndex = SudokuBoard.getColumnIndex(cellIndex)

        return Point(
            boardTopLeft.x + (cellWidth * columnIndex),
            boardTopLeft.y + (cellWidth * rowIndex)
        )
    }
}
