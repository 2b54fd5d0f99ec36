/*
 * Applies human-style sudoku deductions to a PlayableSudoku, changing its cells in place by
 * placing digits and pruning pencil candidate lists. The candidate-based strategies (lone rangers,
 * twins, triplets and elimination stage two) act only on pencil cells, which insertAllPencilValues
 * builds for each empty cell from the digits already present in its row, column and block. Plain
 * elimination reads only placed values. Each public strategy repeats full sweeps until a pass
 * changes nothing, and returns true if any pass made progress. Every placement goes through
 * removePencilValuesFromScope, so the placed digit is struck from the candidates of its row,
 * column and block.
 */
package ee.britebex.android.dustlandsudoku.sudoku.generator;

import android.util.Pair;

import ee.britebex.android.dustlandsudoku.sudoku.SudokuBoard;
import ee.britebex.android.dustlandsudoku.sudoku.playable.LockedSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuPencilCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: every member is static, and each public method works only on the sudoku
 * passed to it.
 */
public class HumanStrategySolver {

    /**
     * Iteration order for the digit loops, and, through its length of nine, the size of the
     * per-digit counter in solveHiddenLoneRangersInGroup.
     */
    private static final int[] POSSIBLE_DIGITS = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    /**
     * Single-position placement that uses placed values only: for each digit, it records where
     * that digit sits in each block and fills any block where exactly one empty cell escapes the
     * rows and columns that the digit already occupies in the neighbouring blocks.
     */
    public static boolean elimination(PlayableSudoku sudoku) {
        boolean success = false;

        // A 3x3 grid over the blocks; each slot holds the digit's position inside that block, or
        // null where the digit is absent. It is reused and fully rewritten for each digit.
        BlockCoord[][] coords = new BlockCoord[3][3];

        int iterationCount = 0;
        boolean foundOne;
        do {
            // The count reaches 1 only when the first pass finds nothing; a second pass always
            // runs after any find, to pick up placements the new digits made possible.
            iterationCount++;
            foundOne = false;

            for (int digit : POSSIBLE_DIGITS) {

                getBlockCoordsFromBoard(coords, sudoku, digit);
                if (checkBlocks(coords, sudoku, digit))
                    foundOne = true;
            }

        } while (foundOne);

        // For example, a find in pass one and none in pass two leaves the count at 2, so the
        // method reports success.
        if (iterationCount != 1)
            success = true;

        return success;
    }

    /**
     * Pointing-candidate pruning: when a digit's candidates inside a block all lie in one block
     * row or column, the digit is removed from that board row or column in the other blocks.
     */
    public static boolean eliminationStageTwo(PlayableSudoku sudoku) {
        boolean success = false;

        int iterationCount = 0;
        boolean foundOne;
        do {
            iterationCount++;
            foundOne = false;

            // Blocks are visited in index order; removals made for one block are already visible
            // to the blocks checked after it in the same pass.
            for (int i = 0; i < SudokuBoard.BLOCKS_ON_BOARD; i++) {
                if (checkBlockForEliminationStageTwo(i, sudoku)) {
                    foundOne = true;
                }
            }
        } while (foundOne);

        if (iterationCount != 1)
            success = true;

        return success;
    }

    /**
     * Rebuilds each empty cell as a pencil cell. It starts the cell with all nine digits and then
     * strikes every value placed in its row, column and block. Filled cells are left untouched. An
     * empty locked cell makes addAllPencilValues throw.
     */
    public static void insertAllPencilValues(PlayableSudoku sudoku) {
        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            SudokuCell cell = sudoku.getCell(i);
            if (cell.isEmpty()) {
                PlayableSudokuPencilCell pencilCell = addAllPencilValues(cell);
                removeValuesFromPencil(pencilCell, sudoku.getRow(SudokuBoard.getRowIndex(i)));
                removeValuesFromPencil(pencilCell, sudoku.getColumn(SudokuBoard.getColumnIndex(i)));
                removeValuesFromPencil(pencilCell, sudoku.getBlock(SudokuBoard.getBlockIndex(i)));
                // The fresh pencil cell replaces the old one, so any earlier pencil marks in that
                // cell are discarded, not merged.
                sudoku.setCell(pencilCell, i);
            }
        }
    }

    /**
     * Repeats naked then hidden single-candidate placement until neither finds anything. It
     * returns true if at least one placement happened.
     */
    public static boolean solveLoneRangers(PlayableSudoku sudoku) {
        boolean success = false;

        int iterationCount = 0;
        boolean foundOne;
        do {
            iterationCount++;

            // hidden lone rangers are only searched when no naked ones were found
            foundOne = solveNakedLoneRangers(sudoku) || solveHiddenLoneRangers(sudoku);

        } while (foundOne);

        if (iterationCount != 1)
            success = true;

        return success;
    }

    /**
     * Places the digit in every pencil cell left with exactly one candidate. Because
     * removePencilValuesFromScope strikes that digit from the peers at once, a cell later in the
     * same sweep can drop to one candidate and be placed in this same call.
     */
    private static boolean solveNakedLoneRangers(PlayableSudoku sudoku) {
        boolean success = false;

        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            SudokuCell cell = sudoku.getCell(i);
            if (!(cell instanceof PlayableSudokuPencilCell))
                continue;

            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

            if (pencilCell.getDigits().size() == 1) {
                int digit = pencilCell.getDigits().get(0);

                // The pencil cell is swapped for a value cell built from it before the digit is
                // cleared from its peers.
                PlayableSudokuCell newCell = new PlayableSudokuCell(pencilCell);
                newCell.setValue(digit);
                sudoku.setCell(newCell, i);

                removePencilValuesFromScope(digit, i, sudoku);

                success = true;
            }
        }

        return success;
    }

    /**
     * Runs the hidden-single search over all nine rows, then all columns, then all blocks.
     * Placements in one group are already in the board when the next group is fetched.
     */
    private static boolean solveHiddenLoneRangers(PlayableSudoku sudoku) {
        boolean success = false;

        for (int i = 0; i < SudokuBoard.ROWS_ON_BOARD; i++) {
            if (solveHiddenLoneRangersInGroup(sudoku.getRowWithIndexes(i), sudoku))
                success = true;
        }

        for (int i = 0; i < SudokuBoard.COLUMNS_ON_BOARD; i++) {
            if (solveHiddenLoneRangersInGroup(sudoku.getColumnWithIndexes(i), sudoku))
                success = true;
        }

        for (int i = 0; i < SudokuBoard.BLOCKS_ON_BOARD; i++) {
            if (solveHiddenLoneRangersInGroup(sudoku.getBlockWithIndexes(i), sudoku))
                success = true;
        }

        return success;
    }

    /**
     * Both wrappers hand a different Discoverer to the shared discover loop.
     */
    public static boolean discoverTwins(PlayableSudoku sudoku) {
        return discover(sudoku, new TwinDiscoverer());
    }

    public static boolean discoverTriplets(PlayableSudoku sudoku) {
        return discover(sudoku, new TripletDiscoverer());
    }

    /**
     * Counts, for each digit, how many empty pencil cells in the group still list it. A digit
     * listed by exactly one cell must go there. The counts are taken once, before any placement in
     * this call.
     */
    private static boolean solveHiddenLoneRangersInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
        boolean success = false;

        int[] valueCount = new int[POSSIBLE_DIGITS.length];

        for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
            SudokuCell cell = entry.getValue();
            if (!cell.isEmpty())
                continue;
            if (!(cell instanceof PlayableSudokuPencilCell))
                continue;

            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

            for (Integer i : pencilCell.getDigits()) {
                // Digits 1 to 9 map to slots 0 to 8.
                valueCount[i - 1]++;
            }
        }

        for (int i = 0; i < valueCount.length; i++) {
            if (valueCount[i] == 1) {
                // Slot i holds digit i + 1; for example, slot 4 is digit 5.
                placeDigitWherePencilValueIs(i + 1, group, sudoku);
                success = true;
            }
        }

        return success;
    }

    /**
     * For each row, column and block, the hidden search runs only when the naked search changed
     * nothing in that group, because of the short-circuit. Sweeps repeat until a whole pass over
     * all 27 groups changes nothing.
     */
    private static boolean discover(PlayableSudoku sudoku, Discoverer discoverer) {
        boolean success = false;

        int iterationCount = 0;
        boolean foundOne;
        do {
            iterationCount++;
            foundOne = false;

            for (int i = 0; i < SudokuBoard.ROWS_ON_BOARD; i++) {
                Map<Integer, SudokuCell> group = sudoku.getRowWithIndexes(i);

                if (discoverer.nakedInGroup(group, sudoku) || discoverer.hiddenInGroup(group, sudoku)) {
                    foundOne = true;
                }
            }

            for (int i = 0; i < SudokuBoard.COLUMNS_ON_BOARD; i++) {
                Map<Integer, SudokuCell> group = sudoku.getColumnWithIndexes(i);

                if (discoverer.nakedInGroup(group, sudoku) || discoverer.hiddenInGroup(group, sudoku)) {
                    foundOne = true;
                }
            }

            for (int i = 0; i < SudokuBoard.BLOCKS_ON_BOARD; i++) {
                Map<Integer, SudokuCell> group = sudoku.getBlockWithIndexes(i);

                if (discoverer.nakedInGroup(group, sudoku) || discoverer.hiddenInGroup(group, sudoku)) {
                    foundOne = true;
                }
            }
        } while (foundOne);

        // Same pass-count rule as in elimination: any change in the first pass forces a second
        // one, which makes the count at least 2.
        if (iterationCount != 1)
            success = true;

        return success;
    }

    /**
     * Puts the digit into the first empty pencil cell of the group that still lists it, strikes it
     * from that cell's peers and stops. At most one cell is filled per call. If no cell lists the
     * digit, nothing changes.
     */
    private static void placeDigitWherePencilValueIs(int pencilValue, Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
        Iterator<Map.Entry<Integer, SudokuCell>> iterator = group.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SudokuCell> entry = iterator.next();
            int index = entry.getKey();
            SudokuCell cell = entry.getValue();
            if (!cell.isEmpty())
                continue;
            if (!(cell instanceof PlayableSudokuPencilCell))
                continue;

            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

            if (pencilCell.getDigits().contains(pencilValue)) {
                PlayableSudokuCell newCell = new PlayableSudokuCell(pencilCell);
                newCell.setValue(pencilValue);
                sudoku.setCell(newCell, index);

                removePencilValuesFromScope(pencilValue, index, sudoku);

                break;
            }
        }
    }

    /**
     * The row, column and block lists are joined into one scope, so cells at their crossings are
     * visited twice. Only pencil cells are touched.
     */
    private static void removePencilValuesFromScope(int pencilValue, int index, PlayableSudoku sudoku) {
        int rowIndex = SudokuBoard.getRowIndex(index);
        int columnIndex = SudokuBoard.getColumnIndex(index);
        int blockIndex = SudokuBoard.getBlockIndex(index);

        List<SudokuCell> row = sudoku.getRow(rowIndex);
        List<SudokuCell> column = sudoku.getColumn(columnIndex);
        List<SudokuCell> block = sudoku.getBlock(blockIndex);

        List<SudokuCell> scope = new ArrayList<>();
        scope.addAll(row);
        scope.addAll(column);
        scope.addAll(block);

        for (SudokuCell cell : scope) {
            if (!(cell instanceof PlayableSudokuPencilCell))
                continue;

            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

            pencilCell.removeDigit(pencilValue);
        }
    }

    /**
     * Strikes every value placed in the group from the pencil cell; empty cells carry no value and
     * are skipped.
     */
    private static void removeValuesFromPencil(PlayableSudokuPencilCell pencilCell, List<SudokuCell> group) {
        for (SudokuCell cell : group) {
            if (cell.isEmpty())
                continue;

            pencilCell.removeDigit(cell.getValue());
        }
    }

    /**
     * Throws for a locked cell. Any other cell is cast to PlayableSudokuCell to seed a new pencil
     * cell filled with all candidates.
     */
    private static PlayableSudokuPencilCell addAllPencilValues(SudokuCell cell) {
        if (cell instanceof LockedSudokuCell) {
            throw new InvalidParameterException("Cell is locked.");
        }

        PlayableSudokuPencilCell pencilCell = new PlayableSudokuPencilCell((PlayableSudokuCell) cell);
        pencilCell.addAllPencilValues();
        return pencilCell;
    }

    /**
     * For each digit, collects the in-block positions 0 to 8 of pencil cells that list it.
     * Positions run row by row, so position p is in block row p / 3 and block column p % 3.
     */
    private static boolean checkBlockForEliminationStageTwo(int blockIndex, PlayableSudoku sudoku) {
        boolean success = false;

        List<SudokuCell> block = sudoku.getBlock(blockIndex);

        digitLoop: for (int digit : POSSIBLE_DIGITS) {
            List<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < block.size(); i++) {
                SudokuCell cell = block.get(i);

                if (cell instanceof PlayableSudokuPencilCell) {
                    PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;
                    if (pencilCell.contains(digit)) {
                        indexList.add(i);
                        // Four or more cells cannot share one block row or column of three, so the
                        // digit is dropped early.
                        if (indexList.size() > 3)
                            continue digitLoop;
                    }
                } else {
                    // A filled cell holding the digit means the block already has it, so the digit
                    // is skipped.
                    if (cell.getValue() == digit)
                        continue digitLoop;
                }
            }

            // A single matching cell satisfies both the row test and the column test, so both
            // prunings run for it. An empty list fails both tests.
            if (areDigitIndexesSameBlockRow(indexList)) {
                // Example: in block 4, candidate positions 3 and 5 are both in block row 1, so the
                // digit is removed from cells 3 to 5 of blocks 3 and 5.
                if (removeDigitFromOtherBlockRows(digit, getBlockRowIndex(indexList.get(0)), blockIndex, sudoku)) {
                    success = true;
                }
            }

            if (areDigitIndexesSameBlockColumn(indexList)) {
                if (removeDigitFromOtherBlockColumns(digit, getBlockColumnIndex(indexList.get(0)), blockIndex, sudoku)) {
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Works both for a cell position inside a block and for a block index on the board, since both
     * are 3x3 grids numbered row by row.
     */
    private static int getBlockColumnIndex(int index) {
        return index % 3;
    }

    private static int getBlockRowIndex(int index) {
        return index / 3;
    }

    /**
     * The band of three blocks sharing the source block's board rows runs from (blockIndex / 3) *
     * 3 to two more. Inside each other block, cells blockRowIndex*3 to blockRowIndex*3+2 form the
     * matching board row. Returns true only if some removeDigit call reported a removal.
     */
    private static boolean removeDigitFromOtherBlockRows(int digit, int blockRowIndex, int blockIndex, PlayableSudoku sudoku) {
        boolean success = false;

        int blockRow = getBlockRowIndex(blockIndex);
        for (int index = blockRow * 3; index < (blockRow + 1) * 3; index++) {
            if (index == blockIndex)
                continue;

            List<SudokuCell> otherBlock = sudoku.getBlock(index);
            for (int i = blockRowIndex * 3; i < (blockRowIndex + 1) * 3; i++) {
                SudokuCell cell = otherBlock.get(i);

                if (cell instanceof PlayableSudokuPencilCell) {
                    PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

                    if (pencilCell.removeDigit(digit))
                        success = true;
                }
            }
        }

        return success;
    }

    /**
     * Blocks in the same stack are blockIndex % 3, then every third block. The cells of the block
     * column are blockColumnIndex, +3 and +6. Example: block 4, column 1 touches blocks 1 and 7 at
     * cells 1, 4 and 7.
     */
    private static boolean removeDigitFromOtherBlockColumns(int digit, int blockColumnIndex, int blockIndex, PlayableSudoku sudoku) {
        boolean success = false;

        for (int index = getBlockColumnIndex(blockIndex); index < SudokuBoard.BLOCKS_ON_BOARD; index += 3) {
            if (index == blockIndex)
                continue;

            List<SudokuCell> otherBlock = sudoku.getBlock(index);
            for (int i = blockColumnIndex; i < SudokuBoard.CELLS_IN_BLOCK; i += 3) {
                SudokuCell cell = otherBlock.get(i);

                if (cell instanceof PlayableSudokuPencilCell) {
                    PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

                    if (pencilCell.removeDigit(digit))
                        success = true;
                }
            }
        }

        return success;
    }

    /**
     * True when the list holds one to three positions and all share the first position's block
     * row.
     */
    private static boolean areDigitIndexesSameBlockRow(List<Integer> indexList) {
        if (indexList.size() < 1 || indexList.size() > 3)
            return false;

        int blockRowIndex = getBlockRowIndex(indexList.get(0));

        for (int i = 1; i < indexList.size(); i++) {
            if (getBlockRowIndex(indexList.get(i)) != blockRowIndex)
                return false;
        }

        return true;
    }

    /**
     * The same check as the row version, using block columns.
     */
    private static boolean areDigitIndexesSameBlockColumn(List<Integer> indexList) {
        if (indexList.size() < 1 || indexList.size() > 3)
            return false;

        int blockColumnIndex = getBlockColumnIndex(indexList.get(0));

        for (int i = 1; i < indexList.size(); i++) {
            if (getBlockColumnIndex(indexList.get(i)) != blockColumnIndex)
                return false;
        }

        return true;
    }

    /**
     * Strips each listed digit from every pencil cell of the group whose board index is not in
     * indexes. Returns true only if at least one removal actually took effect.
     */
    private static boolean removePencilValueFromGroup(Map<Integer, SudokuCell> group, List<Integer> pencilValues, List<Integer> indexes) {
        boolean success = false;

        for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
            if (indexes.contains(entry.getKey()))
                continue;

            SudokuCell cell = entry.getValue();
            if (!(cell instanceof PlayableSudokuPencilCell))
                continue;

            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

            for (Integer i : pencilValues) {
                if (pencilCell.removeDigit(i))
                    success = true;
            }
        }

        return success;
    }

    /**
     * Visits blocks where the digit is absent. Row checks use blocks in the same band and column
     * checks use blocks in the same stack, through coords.
     */
    private static boolean checkBlocks(BlockCoord[][] coords, PlayableSudoku sudoku, int digit) {
        boolean success = false;

        // loop blocks
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                if (coords[y][x] == null) {
                    // Null means the block has zero, or two or more, possible cells, so it is left
                    // for a later pass.
                    BlockCoord answerBlockCoord = getAnswerBlockCoord(y, x, coords, sudoku);

                    if (answerBlockCoord != null) {
                        // fill with value
                        int cellIndex = getCellIndex(y, x, answerBlockCoord);

                        SudokuCell cell = sudoku.getCell(cellIndex);
                        // The placement happens only for a PlayableSudokuCell; for any other cell
                        // type nothing changes and no success is recorded.
                        if (cell instanceof PlayableSudokuCell) {
                            PlayableSudokuCell playableCell = (PlayableSudokuCell) cell;
                            // change cell to something as it might as well be
                            // pencil cell
                            PlayableSudokuCell newCell = new PlayableSudokuCell(playableCell);
                            newCell.setValue(digit);
                            sudoku.setCell(newCell, cellIndex);
                            removePencilValuesFromScope(digit, cellIndex, sudoku);

                            // change the coords too
                            coords[y][x] = answerBlockCoord;
                            success = true;
                        }
                    }
                }

        return success;
    }

    /**
     * Converts a block (y, x) and an in-block coord to a board index. Example: block (1, 2) with
     * coord (0, 1) gives board row 3, column 7.
     */
    private static int getCellIndex(int y, int x, BlockCoord blockCoord) {
        return SudokuBoard.getCellIndex(y * 3 + blockCoord.row, x * 3 + blockCoord.col);
    }

    /**
     * Scans the block's nine cells and keeps those that are empty and whose board row and column
     * are free of the digit in the neighbouring blocks. Returns the only such cell, null at once
     * when a second one appears, and null when none exists.
     */
    private static BlockCoord getAnswerBlockCoord(int blockY, int blockX, BlockCoord[][] coords, PlayableSudoku sudoku) {
        BlockCoord answerCoord = null;

        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++) {
                BlockCoord coord = new BlockCoord(y, x);

                int cellIndex = getCellIndex(blockY, blockX, coord);

                if (sudoku.getCell(cellIndex).isEmpty()) {
                    boolean valid = true;

                    // do row check
                    valid = valid && checkBlocksInRow(blockY, blockX, coords, coord);

                    // do column check
                    valid = valid && checkBlocksInCol(blockY, blockX, coords, coord);

                    if (valid) {
                        if (answerCoord != null) {
                            return null;
                        } else {
                            answerCoord = coord;
                        }
                    }
                }
            }

        return answerCoord;
    }

    /**
     * Compares board rows with the blocks beside this one in the same band. The shared y*3 offset
     * cancels, so this matches when the in-block rows are equal.
     */
    private static boolean checkBlocksInRow(int y, int x, BlockCoord[][] coords, BlockCoord thisCoord) {
        for (int i = 0; i < 3; i++) {
            if (i != x) {
                BlockCoord otherCoord = coords[y][i];

                if (otherCoord != null) {
                    int blockRowOffset = (y * 3) + otherCoord.row;

                    if (blockRowOffset == (y * 3) + thisCoord.row) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * The column counterpart: it checks the blocks above and below in the same stack, and they
     * match when the in-block columns are equal.
     */
    private static boolean checkBlocksInCol(int y, int x, BlockCoord[][] coords, BlockCoord thisCoord) {
        for (int i = 0; i < 3; i++) {
            if (i != y) {
                BlockCoord otherCoord = coords[i][x];

                if (otherCoord != null) {
                    int blockColumnOffset = (x * 3) + otherCoord.col;

                    if (blockColumnOffset == (x * 3) + thisCoord.col) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds coords for one digit from the current board. Block i lands at coords[i / 3][i % 3].
     */
    private static void getBlockCoordsFromBoard(BlockCoord[][] coords, PlayableSudoku sudoku, int digit) {
        // loop blocks
        for (int i = 0; i < SudokuBoard.BLOCKS_ON_BOARD; i++) {
            // get the correct coords
            int y = i / 3;
            int x = i % 3;

            // get block from board
            List<SudokuCell> block = sudoku.getBlock(i);

            // get the block coord for that digit
            coords[y][x] = getBlockCoordFromBlock(block, digit);
        }
    }

    /**
     * Returns the in-block row and column of the first filled cell holding the digit, or null if
     * the block lacks it.
     */
    private static BlockCoord getBlockCoordFromBlock(List<SudokuCell> block, int digit) {
        for (int i = 0; i < block.size(); i++) {
            SudokuCell cell = block.get(i);

            if (!cell.isEmpty()) {
                if (cell.getValue() == digit) {
                    // calculate coordinates from index
                    int y = i / 3;
                    int x = i % 3;

                    return new BlockCoord(y, x);
                }
            }
        }

        // digit was not found in block
        return null;
    }

    /**
     * Strategy pair used by discover. Each method works on a map from board index to cell and
     * returns true when it changed any pencil marks.
     */
    private static abstract class Discoverer {
        abstract boolean nakedInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku);

        abstract boolean hiddenInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku);
    }

    private static class TwinDiscoverer extends Discoverer {
        /**
         * Naked pair: two pencil cells in a group whose candidate lists are equal and two long
         * must take those two digits between them. Both digits are then removed from every other
         * cell in the group. Example: two cells holding {3, 7} strip 3 and 7 from the rest of
         * their row.
         */
        public boolean nakedInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
            boolean success = false;

            List<Pair<Integer, PlayableSudokuPencilCell>> possibleTwins = new ArrayList<>();

            for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
                int index = entry.getKey();
                SudokuCell cell = entry.getValue();

                if (!(cell instanceof PlayableSudokuPencilCell))
                    continue;

                PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

                if (pencilCell.getDigits().size() == 2) {
                    possibleTwins.add(new Pair<>(index, pencilCell));
                }
            }

            // With fewer than two cells of two candidates, no pair can form.
            if (possibleTwins.size() > 1) {
                for (int i = 0; i < possibleTwins.size(); i++) {
                    int index1 = possibleTwins.get(i).first;
                    PlayableSudokuPencilCell pencilCell1 = possibleTwins.get(i).second;
                    for (int j = i + 1; j < possibleTwins.size(); j++) {
                        int index2 = possibleTwins.get(j).first;
                        PlayableSudokuPencilCell pencilCell2 = possibleTwins.get(j).second;
                        if (pencilCell1.getDigits().equals(pencilCell2.getDigits())) {
                            List<Integer> indexes = Arrays.asList(index1, index2);
                            if (HumanStrategySolver.removePencilValueFromGroup(group, pencilCell1.getDigits(), indexes)) {
                                success = true;
                            }
                        }
                    }
                }
            }

            return success;
        }

        /**
         * Hidden pair: if two digits each appear in exactly the same two cells of the group, those
         * cells must hold these digits. Their other candidates are cleared. Example: 4 and 8 found
         * only in cells 10 and 14 reduce both cells to {4, 8}.
         */
        public boolean hiddenInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
            boolean success = false;

            List<Pair<Integer, List<Integer>>> possibleTwins = new ArrayList<>();

            for (int i = 0; i < HumanStrategySolver.POSSIBLE_DIGITS.length; i++) {
                int possibleDigit = HumanStrategySolver.POSSIBLE_DIGITS[i];
                List<Integer> correctIndexList = new ArrayList<>();
                // Index lists are filled in the group's iteration order, which is the same for
                // every digit, so equal cell sets give equal lists.
                for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
                    int index = entry.getKey();
                    SudokuCell cell = entry.getValue();
                    if (!(cell instanceof PlayableSudokuPencilCell))
                        continue;

                    PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

                    if (pencilCell.getDigits().contains(possibleDigit))
                        correctIndexList.add(index);
                }

                if (correctIndexList.size() == 2) {
                    possibleTwins.add(new Pair<>(possibleDigit, correctIndexList));
                }
            }

            for (int i = 0; i < possibleTwins.size(); i++) {
                int pencilValue1 = possibleTwins.get(i).first;
                List<Integer> indexList1 = possibleTwins.get(i).second;
                for (int j = i + 1; j < possibleTwins.size(); j++) {
                    int pencilValue2 = possibleTwins.get(j).first;
                    // do the correct indexes match
                    if (indexList1.equals(possibleTwins.get(j).second)) {
                        for (int index : indexList1) {
                            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) sudoku.getCell(index);
                            // Cells that already hold only two candidates are left alone, so
                            // success reflects an actual reduction.
                            if (pencilCell.getDigits().size() > 2) {
                                pencilCell.clearPencilValues();
                                pencilCell.addDigit(pencilValue1);
                                pencilCell.addDigit(pencilValue2);
                                success = true;
                            }
                        }
                    }

                }
            }

            return success;
        }
    }

    private static class TripletDiscoverer extends Discoverer {

        /**
         * Naked triple: three cells whose two or three candidates together make exactly three
         * distinct digits. Those digits are removed from the rest of the group. Example: {1,2},
         * {2,3} and {1,3} together make {1,2,3}.
         */
        public boolean nakedInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
            boolean success = false;

            List<Pair<Integer, PlayableSudokuPencilCell>> possibleTriplets = new ArrayList<>();

            for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
                int index = entry.getKey();
                SudokuCell cell = entry.getValue();
                if (!(cell instanceof PlayableSudokuPencilCell))
                    continue;

                PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;
                int count = pencilCell.getDigits().size();

                if (count == 3 || count == 2) {
                    possibleTriplets.add(new Pair<>(index, pencilCell));
                }
            }

            // At least three such cells are needed to form a triple.
            if (possibleTriplets.size() > 2) {
                List<List<Integer>> combinations = getAllCombinations(possibleTriplets.size());

                for (List<Integer> list : combinations) {
                    List<Integer> pencilValues = new ArrayList<>();
                    List<Integer> indexes = new ArrayList<>();
                    for (Integer tripletIndex : list) {
                        indexes.add(possibleTriplets.get(tripletIndex).first);
                        for (Integer digit : possibleTriplets.get(tripletIndex).second.getDigits()) {
                            if (!pencilValues.contains(digit))
                                pencilValues.add(digit);
                        }
                    }
                    // A union of exactly three digits among three distinct cells confines those
                    // digits to these cells.
                    if (pencilValues.size() == 3) {
                        if (removePencilValueFromGroup(group, pencilValues, indexes))
                            success = true;
                    }
                }
            }

            return success;
        }

        /**
         * Hidden triple: it looks for three digits, each listed by two or three cells, whose cells
         * together number exactly three. Those cells are reset to hold only the triple's digits.
         */
        public boolean hiddenInGroup(Map<Integer, SudokuCell> group, PlayableSudoku sudoku) {
            boolean success = false;
            List<Pair<Integer, List<Integer>>> possibleTriplets = new ArrayList<>();
            for (int i = 0; i < HumanStrategySolver.POSSIBLE_DIGITS.length; i++) {
                int possibleDigit = HumanStrategySolver.POSSIBLE_DIGITS[i];
                List<Integer> correctIndexList = new ArrayList<>();
                for (Map.Entry<Integer, SudokuCell> entry : group.entrySet()) {
                    int index = entry.getKey();
                    SudokuCell cell = entry.getValue();
                    if (!(cell instanceof PlayableSudokuPencilCell))
                        continue;

                    PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) cell;

                    if (pencilCell.getDigits().contains(possibleDigit))
                        correctIndexList.add(index);
                }

                if (correctIndexList.size() == 3 || correctIndexList.size() == 2) {
                    possibleTriplets.add(new Pair<>(possibleDigit, correctIndexList));
                }
            }

            // Fewer than three qualifying digits cannot make a triple.
            if (possibleTriplets.size() < 3)
                return false;

            List<List<Integer>> combinations = getAllCombinations(possibleTriplets.size());

            for (List<Integer> list : combinations) {
                List<Integer> indexes = new ArrayList<>();
                for (int i : list) {
                    List<Integer> indexList = possibleTriplets.get(i).second;
                    for (int index : indexList) {
                        if (!indexes.contains(index))
                            indexes.add(index);
                    }
                }

                if (indexes.size() == 3) {
                    // Starts each cell with its former candidate count and subtracts one for each
                    // triple digit added back. A count left above zero means the cell lost
                    // candidates.
                    Map<Integer, Integer> indexAndNumberOfDigits = new HashMap<>();

                    // clear pencil values from each indexed pencils
                    for (Integer index : indexes) {
                        PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) sudoku.getCell(index);
                        indexAndNumberOfDigits.put(index, pencilCell.getDigits().size());
                        pencilCell.clearPencilValues();
                    }

                    // set the pencil values to each pencils that contains each
                    // of the possible triplets digits
                    for (int i : list) {
                        int pencilValue = possibleTriplets.get(i).first;
                        List<Integer> indexList = possibleTriplets.get(i).second;
                        for (int index : indexList) {
                            PlayableSudokuPencilCell pencilCell = (PlayableSudokuPencilCell) sudoku.getCell(index);
                            int count = indexAndNumberOfDigits.get(index);
                            // The remove and put pair replaces the stored count with the count
                            // minus one.
                            indexAndNumberOfDigits.remove(index);
                            indexAndNumberOfDigits.put(index, count - 1);
                            pencilCell.addDigit(pencilValue);
                        }
                    }

                    boolean allEmpty = true;
                    for (Map.Entry<Integer, Integer> entry : indexAndNumberOfDigits.entrySet()) {
                        if (entry.getValue() != 0)
                            allEmpty = false;
                    }

                    // If every count reaches zero, each cell got back exactly the digits it had,
                    // so nothing changed and no success is reported.
                    if (!allEmpty)
                        success = true;
                }
            }

            // return true if at least one triplet changed the pencil values
            return success;
        }

        /**
         * Builds every ordered triple of distinct indices below objectCount, which makes
         * n*(n-1)*(n-2) lists. Each set of three therefore shows up six times; for example, 4
         * objects give 24 lists.
         */
        private static List<List<Integer>> getAllCombinations(int objectCount) {
            List<List<Integer>> list = new ArrayList<>();

            for (int i = 0; i < objectCount; i++) {
                for (int j = 0; j < objectCount; j++) {
                    for (int k = 0; k < objectCount; k++) {
                        if (i == j || j == k || i == k)
                            continue;

                        list.add(Arrays.asList(i, j, k));
                    }
                }
            }

            return list;
        }
    }

    /**
     * A position inside one block, with row and col each from 0 to 2, counted from the block's
     * top-left cell.
     */
    private static class BlockCoord {
        public int row;
        public int col;

        public BlockCoord(int y, int x) {
            row = y;
            col = x;
        }
    }
}
