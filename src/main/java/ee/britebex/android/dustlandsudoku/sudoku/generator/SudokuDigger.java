/*
 * Turns a solved grid into a puzzle by emptying cells one at a time, in an order given by a
 * sequence builder. A removal is kept only if no other digit could then fill that cell and the
 * result is not harder than the requested difficulty. digSudoku drives the loop, and
 * doOtherNumbersFit asks SudokuSolver whether a rival digit leads to a solution. Work is bounded
 * by SudokuSolver's static search counter, which is reset before and after each dig.
 */
package ee.britebex.android.dustlandsudoku.sudoku.generator;

import ee.britebex.android.dustlandsudoku.sudoku.AlgorithmicSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.SudokuBoard;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SudokuDigger {

    private static final int SEQ_TYPE_RANDOMIZING_GLOBALLY = 0;
    private static final int SEQ_TYPE_JUMP_ONE_CELL = 1;
    private static final int SEQ_TYPE_ALONG_S = 2;
    private static final int SEQ_TYPE_LEFT_TO_RIGHT_TOP_TO_BOTTOM = 3;

    /**
     * Cap on SudokuSolver's cumulative search-step counter for one dig; once it is reached,
     * digSudoku stops and returns null.
     */
    private static final int MAX_NUMBER_OF_SEARCH_TIMES = 100000;

    public static AlgorithmicSudoku digSudoku(AlgorithmicSudoku sudoku, SudokuDifficulty difficulty) {
        if (!sudoku.isSolved()) {
            throw new InvalidParameterException("Given sudoku is not solved.");
        }

        boolean foundOne = false;
        // Digging works on a deep copy, so the solved grid passed in stays intact and the caller
        // can dig it again.
        AlgorithmicSudoku copy = sudoku.deepCopy();

        int sequenceType = decideSequenceType(difficulty);
        Queue<Integer> indexSequence = getSequence(sequenceType);
        Integer currentIndex = indexSequence.poll();

        // The counter is static and shared by every solver call, so it must start at zero here for
        // the cap to count only this dig.
        SudokuSolver.resetSearchTimeCount();
        while (currentIndex != null && SudokuSolver.getCurrentSearchTimes() < MAX_NUMBER_OF_SEARCH_TIMES) {
            Integer backupValue = copy.getCell(currentIndex);
            copy.setCell(0, currentIndex);

            // If some other digit in this emptied cell still leads to a solution, the puzzle would
            // no longer have a unique answer, so the digit is put back.
            boolean hasOtherSolutions = doOtherNumbersFit(backupValue, currentIndex, copy);
            if (hasOtherSolutions) {
                copy.setCell(backupValue, currentIndex);
                currentIndex = indexSequence.poll();
                continue;
            }

            int difficultyComparison = SudokuDifficultyScorer.compareDifficulty(copy, difficulty);
            if (difficultyComparison > 0) { // the resulting Sudoku is harder than needed
                copy.setCell(backupValue, currentIndex);
                currentIndex = indexSequence.poll();
                continue;
            } else if (difficultyComparison == 0) { // the Sudoku difficulty is just right,
                foundOne = true; // so we can stop
                break;
            } else { // the resulting Sudoku is easier than needed, let's try the next number
                // The cell stays empty, because doOtherNumbersFit left it null, and digging
                // continues towards a harder puzzle.
                currentIndex = indexSequence.poll();
            }
        }

        SudokuSolver.resetSearchTimeCount();

        // null means the sequence ran out or the search cap was hit before the exact difficulty
        // was reached.
        return foundOne ? copy : null;
    }

    private static Queue<Integer> getSequence(int sequenceType) {
        switch (sequenceType) {
            case SEQ_TYPE_RANDOMIZING_GLOBALLY:
                return getRandomizingGloballySequence();
            case SEQ_TYPE_JUMP_ONE_CELL:
                return getJumpOneCellSequence();
            case SEQ_TYPE_ALONG_S:
                return getAlongSSequence();
            case SEQ_TYPE_LEFT_TO_RIGHT_TOP_TO_BOTTOM:
                return getLeftToRightTopToBottomSequence();
            default:
                throw new InvalidParameterException("No such sequence.");
        }
    }

    /**
     * Each listed difficulty maps to the random global order; any other value throws.
     */
    private static int decideSequenceType(SudokuDifficulty difficulty) {
        switch (difficulty) {
            case NONE: // same as very easy
            case VERY_EASY:
            case EASY:
            case MEDIUM:
            case HARD:
            case VERY_HARD:
                return SEQ_TYPE_RANDOMIZING_GLOBALLY;
            default:
                throw new InvalidParameterException("No such difficulty (" + difficulty + ").");
        }
    }

    private static Queue<Integer> getRandomizingGloballySequence() {
        Queue<Integer> sequence = new LinkedList<>();
        List<Integer> indexes = getAllCellIndexes();

        while (!indexes.isEmpty()) {
            // Removing a randomly chosen remaining index each time yields a random permutation of
            // all cell indexes with no repeats.
            int index = generateRandomNumber(0, indexes.size() - 1);
            sequence.add(indexes.remove(index));
        }

        return sequence;
    }

    private static Queue<Integer> getJumpOneCellSequence() {
        Queue<Integer> sequence = new LinkedList<>();

        // Even indexes 0, 2, ..., 80 come first, then odd ones 79, 77, ..., 1, so each index from
        // 0 to 80 appears exactly once.
        for (int index = 0; index <= 80; index += 2) {
            sequence.add(index);
        }
        for (int index = 79; index > 0; index -= 2) {
            sequence.add(index);
        }

        return sequence;
    }

    private static Queue<Integer> getAlongSSequence() {
        Queue<Integer> sequence = new LinkedList<>();

        // Even rows are walked from column 0 to 8 and odd rows from column 8 back to 0.
        for (int y = 0; y < SudokuBoard.ROWS_ON_BOARD; y++) {
            if (y % 2 == 0) {
                for (int x = 0; x < SudokuBoard.COLUMNS_ON_BOARD; x++) {
                    int index = SudokuBoard.getCellIndex(y, x);
                    sequence.add(index);
                }
            } else {
                for (int x = 8; x >= 0; x--) {
                    int index = SudokuBoard.getCellIndex(y, x);
                    sequence.add(index);
                }
            }
        }

        return sequence;
    }

    private static Queue<Integer> getLeftToRightTopToBottomSequence() {
        Queue<Integer> sequence = new LinkedList<>();
        List<Integer> indexes = getAllCellIndexes();

        for (Integer index : indexes) {
            sequence.add(index);
        }

        return sequence;
    }

    private static List<Integer> getAllCellIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * Tries every digit from 1 to 9 except the original in the emptied cell, and returns true at
     * the first one the human-style solver can complete. For example, with numberToExclude 5 it
     * tests 1, 2, 3, 4, 6, 7, 8, 9. The cell is left null on return either way.
     */
    private static boolean doOtherNumbersFit(int numberToExclude, int replaceIndex, AlgorithmicSudoku copy) {
        for (int number = 1; number <= 9; number++) {
            if (number == numberToExclude) continue;
            copy.setCell(number, replaceIndex);
            boolean solved = SudokuSolver.hasSolutionHuman(copy, replaceIndex);
            copy.setCell(null, replaceIndex);

            if (solved) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a uniform integer in [min, max]; for 0 and 8, Math.random() times 9 lies in [0, 9)
     * and the cast truncates it to 0..8.
     */
    private static int generateRandomNumber(int minInclusive, int maxInclusive) {
        return minInclusive + (int) (Math.random() * (maxInclusive - minInclusive + 1));
    }
}
