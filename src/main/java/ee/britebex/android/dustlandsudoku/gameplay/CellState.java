/*
 * Immutable holder pairing a cell index with a sudoku cell and a map of removed pencil values. It
 * keeps the references as given, without copying, so a caller's later changes to the cell or map
 * show through the getters.
 */
package ee.britebex.android.dustlandsudoku.gameplay;

import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell;

import java.util.Map;

class CellState {
    private int mCellIndex;
    private SudokuCell mCell;
    private Map<Integer, Integer> mRemovedPencilValues;

    public CellState(int cellIndex, SudokuCell sudokuCell, Map<Integer, Integer> removedPencilValues) {
        mCellIndex = cellIndex;
        mCell = sudokuCell;
        mRemovedPencilValues = removedPencilValues;
    }

    public int getCellIndex() {
        return mCellIndex;
    }

    public SudokuCell getCell() {
        return mCell;
    }

    public Map<Integer, Integer> getRemovedPencilValues() {
        return mRemovedPencilValues;
    }
}
