/*
 * Adds sudoku rule checks on top of the board: a set of cells is valid when no non-empty value
 * repeats, and a board is solved when every cell has a value and all 27 rows, columns and blocks
 * are valid. Subclasses supply getValueFromCellElement to turn their cell type into an Integer,
 * where null or 0 means empty, and every check reads values only through it.
 */
package ee.britebex.android.dustlandsudoku.sudoku;

import java.util.List;

public abstract class SudokuLogic<T> extends SudokuBoard<T> {

    /**
     * Empty cells are skipped, so a partly filled board with no repeats is valid.
     */
    public boolean isValid() {

        for (int row = 0; row < ROWS_ON_BOARD; row++) {
            List<T> rowList = getRow(row);
            if (!areCellValuesUnique(rowList)) {
                return false;
            }
        }

        for (int column = 0; column < COLUMNS_ON_BOARD; column++) {
            List<T> columnList = getColumn(column);
            if (!areCellValuesUnique(columnList)) {
                return false;
            }
        }

        for (int block = 0; block < BLOCKS_ON_BOARD; block++) {
            List<T> blockList = getBlock(block);
            if (!areCellValuesUnique(blockList)) {
                return false;
            }
        }

        return true;
    }

    public boolean isValidCell(int cellIndex) {
        int row = getRowIndex(cellIndex);
        int col = getColumnIndex(cellIndex);
        return isValidCell(row, col);
    }

    /**
     * Checks the whole row, column and block holding the cell, so a repeat anywhere in them fails
     * the cell even when its own value is unique.
     */
    public boolean isValidCell(int rowIndex, int colIndex) {

        List<T> rowList = getRow(rowIndex);
        if (!areCellValuesUnique(rowList)) {
            return false;
        }

        List<T> columnList = getColumn(colIndex);
        if (!areCellValuesUnique(columnList)) {
            return false;
        }

        int blockIndex = getBlockIndex(rowIndex, colIndex);
        List<T> blockList = getBlock(blockIndex);
        if (!areCellValuesUnique(blockList)) {
            return false;
        }

        return true;
    }

    public boolean isSolved() {
        if (!isFilled()) {
            return false;
        }

        if (!isValid()) {
            return false;
        }

        return true;
    }

    public boolean isFilled() {
        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            Integer cell = getValueFromCellElement(this.getCell(i));
            if (cell == null || cell == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean areCellValuesUnique(List<T> list) {

        /* All used values must be unique within the cell set. */

        int cellCount = list.size();
        // Compares every pair once; nine cells give 36 comparisons.
        for (int i = 0; i < cellCount; i++) {

            Integer value = getValueFromCellElement(list.get(i));
            if (value == null || value == 0) {
                continue;
            }

            /* Compare with all other values. */

            for (int j = i + 1; j < cellCount; j++) {

                /* Ignore cells with no value. */

                Integer otherValue = getValueFromCellElement(list.get(j));
                if (otherValue == null || otherValue == 0) {
                    continue;
                }

                if (value == otherValue) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Must return the cell's number, with null or 0 standing for an empty cell.
     */
    protected abstract Integer getValueFromCellElement(T cellElement);
}
