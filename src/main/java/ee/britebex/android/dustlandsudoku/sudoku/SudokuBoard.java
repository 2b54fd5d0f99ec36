/*
 * Holds a 9x9 board as one list of 81 cells in row-major order and maps between linear indexes,
 * row and column indexes and the nine 3x3 blocks. Rows, columns and blocks are read out as new
 * lists, or as maps keyed by linear index, while getCell and setCell read and write the shared
 * state list directly. The static index helpers check their bounds and throw
 * ArrayIndexOutOfBoundsException. A new board starts with every cell null until setState or
 * setCell fills it.
 */
package ee.britebex.android.dustlandsudoku.sudoku;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class SudokuBoard<T> implements Iterable<T> {

    /* The whole board is 9x9 cells divided into 9 blocks, which are 3x3 cells.
     * You can address cells by row and column index, or linear index which
     * goes from top left to bottom right of the board, row by row. */

    public static final int ROWS_ON_BOARD = 9;
    public static final int COLUMNS_ON_BOARD = 9;
    public static final int CELLS_ON_BOARD = 81;
    public static final int BLOCKS_ON_BOARD = 9;

    public static final int CELLS_IN_ROW = 9;
    public static final int CELLS_IN_COLUMN = 9;
    public static final int CELLS_IN_BLOCK_ROW = 3;
    public static final int CELLS_IN_BLOCK = 9;
    public static final int CELLS_IN_THREE_ROWS = 27;
    public static final int BLOCKS_IN_COLUMN = 3;
    public static final int BLOCKS_IN_ROW = 3;

    /**
     * Holds 81 entries in row-major order, index = row * 9 + column; subclasses read and replace
     * it through getState and setState.
     */
    private List<T> state;

    public SudokuBoard() {
        state = buildEmptyState();
    }

    @Override
    public String toString() {
        // Empty cells print as "0", each value is followed by ", " and each row ends with a
        // newline, so the last cell of a row leaves a trailing comma.
        String string = "";
        int index = 0;
        for (int row = 0; row < ROWS_ON_BOARD; row++) {
            for (int col = 0; col < COLUMNS_ON_BOARD; col++) {
                String value = "0";
                if (state.get(index) != null) {
                    value = String.valueOf(state.get(index));
                }
                string += value + ", ";
                index++;
            }

            string += "\n";
        }

        return string;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (!(object instanceof SudokuBoard)) {
            return false;
        }

        SudokuBoard that = (SudokuBoard) object;

        List<T> thisState = this.state;
        List<T> thatState = that.state;

        // Compares the two lists entry by entry, so here a null cell and a 0 cell count as
        // different, and boards of any SudokuBoard subtype can be equal.
        return thisState != null ? thisState.equals(thatState) : thatState == null;

    }

    @Override
    public int hashCode() {
        return state != null ? state.hashCode() : 0;
    }

    @Override
    public Iterator<T> iterator() {
        return new SudokuBoardIterator();
    }

    /**
     * Walks the 81 cells in linear order through getCell; it reads the live state, so cells set
     * during iteration show up.
     */
    private class SudokuBoardIterator implements Iterator<T> {

        private int cursor;

        public SudokuBoardIterator() {
            cursor = 0;
        }

        @Override
        public boolean hasNext() {
            return cursor < CELLS_ON_BOARD;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return getCell(cursor++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public List<T> getRow(int row) {

        if (row < 0 || row >= ROWS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no row with index " + row + ".");
        }

        List<T> rowList = new ArrayList<>();

        // Row r covers linear indexes r*9 to r*9+8; for row 2 that is 18 to 26.
        for (int i = row * CELLS_IN_ROW; i < row * CELLS_IN_ROW + CELLS_IN_ROW; i++) {
            rowList.add(state.get(i));
        }

        return rowList;
    }

    public Map<Integer, T> getRowWithIndexes(int row) {

        if (row < 0 || row >= ROWS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no row with index " + row + ".");
        }

        // Keys are linear cell indexes; a HashMap gives no ordering guarantee, so callers must not
        // rely on iteration order.
        Map<Integer, T> rowMap = new HashMap<>();

        int i = row * CELLS_IN_ROW;
        for (int count = 0; count < CELLS_IN_ROW; count++) {
            rowMap.put(i, state.get(i));
            i++;
        }

        return rowMap;
    }

    public List<T> getColumn(int column) {

        if (column < 0 || column >= COLUMNS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no column with index " + column + ".");
        }

        List<T> columnList = new ArrayList<>();

        // Stepping by 9 picks one cell per row; column 2 yields indexes 2, 11, 20, ..., 74.
        for (int i = column; i < CELLS_ON_BOARD; i += CELLS_IN_COLUMN) {
            columnList.add(state.get(i));
        }

        return columnList;
    }

    public Map<Integer, T> getColumnWithIndexes(int column) {

        if (column < 0 || column >= COLUMNS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no column with index " + column + ".");
        }

        Map<Integer, T> columnMap = new HashMap<>();

        int i = column;
        for (int count = 0; count < CELLS_IN_COLUMN; count++) {
            columnMap.put(i, state.get(i));
            i += CELLS_IN_COLUMN;
        }

        return columnMap;
    }

    /**
     * Takes a cell's row and column, not a block position: cell (4, 7) lies in block 5.
     */
    public List<T> getBlock(int row, int column) {
        return getBlock(getBlockIndex(row, column));
    }

    public List<T> getBlock(int blockIndex) {

        if (blockIndex < 0 || blockIndex >= BLOCKS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no block with index " + blockIndex + ".");
        }

        List<T> blockList = new ArrayList<>();

        // The start cell is the block's top-left: block row times 27 plus block column times 3;
        // block 5 starts at 1*27 + 2*3 = 33.
        int blockRow = blockIndex / BLOCKS_IN_ROW;
        int i = blockRow * CELLS_IN_THREE_ROWS + (blockIndex % BLOCKS_IN_COLUMN) * CELLS_IN_BLOCK_ROW;

        while (blockList.size() < CELLS_IN_BLOCK) {
            blockList.add(state.get(i));
            // Block starts sit on columns 0, 3 and 6, so a remainder of 2 marks the end of a block
            // row and adding 7 moves to the next row's start; block 5 reads 33, 34, 35, 42, 43,
            // 44, 51, 52, 53.
            if (i % CELLS_IN_BLOCK_ROW == 2) {
                i += 7;
            }
            else {
                i += 1;
            }
        }

        return blockList;
    }

    public Map<Integer, T> getBlockWithIndexes(int blockIndex) {

        if (blockIndex < 0 || blockIndex >= BLOCKS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "There is no block with index " + blockIndex + ".");
        }

        Map<Integer, T> blockMap = new HashMap<>();

        int blockRow = blockIndex / BLOCKS_IN_ROW;
        int i = blockRow * CELLS_IN_THREE_ROWS + (blockIndex % BLOCKS_IN_COLUMN) * CELLS_IN_BLOCK_ROW;

        int count = 0;
        while (count < CELLS_IN_BLOCK) {
            blockMap.put(i, state.get(i));
            count++;
            // Same walk as getBlock, but it counts cells instead of testing the column: after
            // every third cell it jumps 7 to the next row of the block.
            if (count % CELLS_IN_BLOCK_ROW == 0) {
                i += 7;
            }
            else {
                i += 1;
            }
        }

        return blockMap;
    }

    public T getCell(int row, int column) {
        int index = getCellIndex(row, column);
        return getCell(index);
    }

    /**
     * No bounds check of its own: an index outside 0 to 80 fails in the list's get.
     */
    public T getCell(int index) {
        return state.get(index);
    }

    /**
     * Returns the live list, not a copy, so changes through it alter the board.
     */
    protected List<T> getState() {
        return state;
    }

    protected void setState(List<T> state) {
        if (state.size() != CELLS_ON_BOARD) {
            throw new InvalidParameterException("State has wrong number of cells. ("
                    + state.size() + " given, " + CELLS_ON_BOARD + " needed)");
        }
        // The list is kept as given, not copied.
        this.state = state;
    }

    private List<T> buildEmptyState() {
        List<T> emptyState = new ArrayList<>();
        for (int i = 0; i < CELLS_ON_BOARD; i++) {
            emptyState.add(null);
        }
        return emptyState;
    }

    public void setCell(T content, int row, int column) {
        setCell(content, getCellIndex(row, column));
    }

    public static int getRowIndex(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= CELLS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "Index out of bounds: " + cellIndex + ".");
        }

        // Cell 40 gives row 4.
        return cellIndex / CELLS_IN_ROW;
    }

    public static int getColumnIndex(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= CELLS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "Index out of bounds: " + cellIndex + ".");
        }

        // Cell 40 gives column 4.
        return cellIndex % CELLS_IN_ROW;
    }

    public static int getBlockIndex(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= CELLS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "Index out of bounds: " + cellIndex + ".");
        }

        // Every 27 cells form one band of three blocks, and the column divided by 3 picks the
        // block in the band: cell 40 gives 1*3 + 4/3 = 4.
        return (cellIndex / CELLS_IN_THREE_ROWS) * BLOCKS_IN_COLUMN
                + (cellIndex % CELLS_IN_ROW) / BLOCKS_IN_ROW;
    }

    public static int getBlockIndex(int row, int column) {
        int cellIndex = getCellIndex(row, column);
        return getBlockIndex(cellIndex);
    }

    public void setCell(T content, int index) {
        // No bounds check of its own; the list's set decides what an out-of-range index does.
        state.set(index, content);
    }

    public static int getCellIndex(int row, int column) {

        if (row < 0 || row >= ROWS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "Row index out of bounds: " + row + ". [0 - "
                            + (ROWS_ON_BOARD-1) + "]");
        }

        if (column < 0 || column >= COLUMNS_ON_BOARD) {
            throw new ArrayIndexOutOfBoundsException(
                    "Column index out of bounds: " +  column + ". [0 - "
                            + (COLUMNS_ON_BOARD-1) + "]");
        }

        // Cell (4, 7) maps to 4*9 + 7 = 43.
        return row * CELLS_IN_ROW + column;
    }
}
