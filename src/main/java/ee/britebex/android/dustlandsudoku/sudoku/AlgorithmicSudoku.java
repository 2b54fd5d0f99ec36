/*
 * Stores a sudoku as plain Integer cells on the board inherited from SudokuLogic, where null and 0
 * both mean an empty cell. Equality and hashing compare boards cell by cell under that rule, and
 * the empty-cell queries report linear indexes 0 to 80. deepCopy builds an independent board for
 * code that must change a board without touching the original.
 */
package ee.britebex.android.dustlandsudoku.sudoku;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmicSudoku extends SudokuLogic<Integer> {

    public AlgorithmicSudoku() {
        super();
    }

    /**
     * Keeps the given list itself as the board state, so later changes to that list show on the
     * board; a list without exactly 81 entries makes setState throw InvalidParameterException.
     */
    public AlgorithmicSudoku(List<Integer> state) {
        super();
        setState(state);
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (!(object instanceof AlgorithmicSudoku)) {
            return false;
        }

        AlgorithmicSudoku that = (AlgorithmicSudoku) object;

        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            if (!doValuesEqual(this.getCell(i), that.getCell(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empty cells hash alike whether they hold null or 0, as equals treats them.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            Integer value = getCell(i);
            hash = 31 * hash + (isEmptyValue(value) ? 0 : value);
        }
        return hash;
    }

    /**
     * Returns linear indexes of cells holding null or 0 in ascending order; an empty list means
     * the board is filled.
     */
    public List<Integer> getEmptyCells() {

        List<Integer> emptyCells = new ArrayList<>();

        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            Integer cell = this.getCell(i);
            if (cell == null || cell == 0) {
                emptyCells.add(i);
            }
        }

        return emptyCells;
    }

    public Integer getFirstEmptyCell() {

        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            Integer cell = this.getCell(i);
            if (cell == null || cell == 0) {
                return i;
            }
        }

        // Reached only when no cell is null or 0, so callers must handle a null result on a full
        // board.
        return null;
    }

    public AlgorithmicSudoku deepCopy() {
        // The new board starts from its own list of 81 nulls, so setting cells below never writes
        // into this board's state.
        AlgorithmicSudoku copy = new AlgorithmicSudoku();
        List<Integer> originalState = this.getState();
        for (int i = 0; i < originalState.size(); i++) {
            if (originalState.get(i) != null) {
                copy.setCell(Integer.valueOf(originalState.get(i).intValue()), i);
            } else {
                copy.setCell(null, i);
            }
        }
        return copy;
    }

    @Override
    protected Integer getValueFromCellElement(Integer value) {
        // Cells already hold their numbers, so the value passes through unchanged, nulls included.
        return value;
    }

    private static boolean isEmptyValue(Integer value) {
        return value == null || value == 0;
    }

    private static boolean doValuesEqual(Integer thisValue, Integer thatValue) {

        /* Mind the fine print: null and 0 symbolize empty cell. */

        if (isEmptyValue(thisValue) && isEmptyValue(thatValue)) {
            return true;
        }
        else if (isEmptyValue(thisValue) || isEmptyValue(thatValue)) {
            return false;
        }
        else {
            return thisValue.equals(thatValue);
        }
    }
}
