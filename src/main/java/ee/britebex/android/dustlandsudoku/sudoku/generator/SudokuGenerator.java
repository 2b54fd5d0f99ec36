/*
 * Builds solved grids by randomized backtracking and digs them into puzzles of a requested
 * difficulty through SudokuDigger. It also converts between AlgorithmicSudoku (plain digits, with
 * 0 or null for empty) and PlayableSudoku (locked clue cells and playable cells).
 * generateRandomPlayableSudoku ties these together: it retries digging and checks uniqueness with
 * SudokuSolver before wrapping the result. The remaining converters rebuild an AlgorithmicSudoku
 * from a PlayableSudoku and differ only in what a playable cell contributes.
 */
package ee.britebex.android.dustlandsudoku.sudoku.generator;

import ee.britebex.android.dustlandsudoku.sudoku.AlgorithmicSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.LockedSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SudokuGenerator {


    public static PlayableSudoku generateRandomPlayableSudoku(SudokuDifficulty difficulty) {
        PlayableSudoku resultingSudoku = null;
        // Loops until a puzzle is produced; each round starts from a fresh solved grid and allows
        // up to ten digs of it, since each dig draws a new random order and may return null.
        while (resultingSudoku == null) {
            AlgorithmicSudoku sudoku = generateRandomSolvedSudoku();

            AlgorithmicSudoku dugSudoku = null;
            for (int i = 0; i < 10; i++) {
                dugSudoku = SudokuDigger.digSudoku(sudoku, difficulty);

                // digging again when no sudoku was found or it has several solutions
                if (dugSudoku != null && SudokuSolver.hasOneSolution(dugSudoku)) {
                    break;
                }
                // Cleared so that after ten failed tries the null check below leads to a new round
                // with another solved grid.
                dugSudoku = null;
            }
            if (dugSudoku != null) { // if we didn't find one we need to do everything over again
                resultingSudoku = getPlayableSudoku(dugSudoku, sudoku, difficulty);
            }
        }
        return resultingSudoku;
    }

    public static AlgorithmicSudoku generateRandomSolvedSudoku() {
        return generateSolvedSudokuRecursively(new AlgorithmicSudoku(), 0);
    }

    public static PlayableSudoku getPlayableSudokuWithoutSolution(AlgorithmicSudoku sudoku) {
        PlayableSudoku output = new PlayableSudoku(null);

        for (int index = 0; index < AlgorithmicSudoku.CELLS_ON_BOARD; index++) {
            Integer supposedValue = sudoku.getCell(index);
            // Any non-zero digit becomes a locked clue; null and 0 both become an empty playable
            // cell holding 0, and the result carries a null difficulty.
            boolean isLocked = supposedValue != null && supposedValue != 0;

            SudokuCell cell;
            if (isLocked) {
                cell = new LockedSudokuCell(supposedValue);
            } else {
                cell = new PlayableSudokuCell(0);
            }
            output.setCell(cell, index);
        }

        return output;
    }

    public static AlgorithmicSudoku getAlgorithmicSudokuFromPlayableSudoku(PlayableSudoku sudoku) {
        List<Integer> cells = new ArrayList<>();
        // Collects each cell's current value in the PlayableSudoku's iteration order and builds
        // the grid from that list.
        for (SudokuCell cell : sudoku) {
            cells.add(cell.getValue());
        }

        return new AlgorithmicSudoku(cells);
    }

    public static PlayableSudoku getPlayableSudoku(AlgorithmicSudoku sudokuFromWhichToDig, AlgorithmicSudoku solution, SudokuDifficulty difficulty) {
        // The puzzle must be valid and have at least one empty cell, and the solution must be
        // valid and complete; otherwise an InvalidParameterException is thrown.
        if (!sudokuFromWhichToDig.isValid()) {
            throw new InvalidParameterException("Unsolved sudoku is not valid.");
        } else if (sudokuFromWhichToDig.isSolved()) {
            throw new InvalidParameterException("Unsolved sudoku is solved.");
        } else if (!solution.isValid()) {
            throw new InvalidParameterException("Solved sudoku is not valid.");
        } else if (!solution.isSolved()) {
            throw new InvalidParameterException("Solved sudoku is not solved.");
        }

        PlayableSudoku copy = new PlayableSudoku(difficulty);

        for (int index = 0; index < AlgorithmicSudoku.CELLS_ON_BOARD; index++) {
            SudokuCell cell;

            boolean algorithmicSudokuDugHere = sudokuFromWhichToDig.getCell(index) == null || sudokuFromWhichToDig.getCell(index) == 0;

            if (algorithmicSudokuDugHere) {
                // An emptied cell becomes a playable cell built from the solution's digit at that
                // index.
                cell = new PlayableSudokuCell(solution.getCell(index));
            } else {
                // Every clue must equal the solution's digit at the same index; for example, a
                // clue 4 over a solution 7 throws.
                if(!sudokuFromWhichToDig.getCell(index).equals(solution.getCell(index))) {
                    throw new InvalidParameterException("Unsolved sudoku does not match unsolved one.");
                }

                cell = new LockedSudokuCell(sudokuFromWhichToDig.getCell(index));
            }

            copy.setCell(cell, index);
        }

        return copy;
    }

    public static AlgorithmicSudoku getSolvedAlgorithmicSudoku(PlayableSudoku copy) {
        AlgorithmicSudoku sudoku = new AlgorithmicSudoku();

        for (int index = 0; index < AlgorithmicSudoku.CELLS_ON_BOARD; index++) {
            SudokuCell cell = copy.getCell(index);

            // Playable cells contribute their supposed value, giving the full solution, while
            // locked cells contribute their clue.
            if(cell instanceof PlayableSudokuCell) {
                PlayableSudokuCell playableCell = (PlayableSudokuCell) cell;
                sudoku.setCell(playableCell.getSupposedValue(), index);
            } else {
                sudoku.setCell(cell.getValue(), index);
            }
        }

        return sudoku;
    }

    public static AlgorithmicSudoku getUnsolvedAlgorithmicSudoku(PlayableSudoku copy) {
        AlgorithmicSudoku sudoku = new AlgorithmicSudoku();

        for (int index = 0; index < AlgorithmicSudoku.CELLS_ON_BOARD; index++) {
            SudokuCell cell = copy.getCell(index);

            if(cell instanceof PlayableSudokuCell) {
                // Playable cells become 0, so only the clues remain.
                sudoku.setCell(0, index);
            } else {
                sudoku.setCell(cell.getValue(), index);
            }
        }

        return sudoku;
    }

    public static AlgorithmicSudoku getHalfSolvedAlgorithmicSudoku(PlayableSudoku copy) {
        AlgorithmicSudoku sudoku = new AlgorithmicSudoku();

        for (int index = 0; index < AlgorithmicSudoku.CELLS_ON_BOARD; index++) {
            SudokuCell cell = copy.getCell(index);

            // Playable cells contribute the value they currently hold, so the grid shows the clues
            // plus those current values.
            if(cell instanceof PlayableSudokuCell) {
                PlayableSudokuCell playableCell = (PlayableSudokuCell) cell;
                sudoku.setCell(playableCell.getValue(), index);
            } else {
                sudoku.setCell(cell.getValue(), index);
            }
        }

        return sudoku;
    }

    /**
     * Fills cells in index order from the given one, trying digits 1 to 9 in random order without
     * repeats and recursing. Validity is checked on every entry, so a clash ends that branch. On
     * success the same filled object is returned. When all nine digits fail, the cell is reset to
     * null and null is returned so the caller tries its next digit.
     */
    private static AlgorithmicSudoku generateSolvedSudokuRecursively(AlgorithmicSudoku sudoku, int index) {
        if (!sudoku.isValid()) return null; // can't continue searching here

        if (index >= AlgorithmicSudoku.CELLS_ON_BOARD) return sudoku; // every cell up to index 80 is filled

        List<Integer> possibleNumbers = getAllSudokuNumbers();

        AlgorithmicSudoku solution;
        do {
            int number = getUniqueRandomNumber(possibleNumbers);
            sudoku.setCell(number, index);
            solution = generateSolvedSudokuRecursively(sudoku, index + 1);
        } while (solution == null && !possibleNumbers.isEmpty());

        // if we will return null it means that we need to try again
        // that means backtrack
        if (solution == null) {
            sudoku.setCell(null, index);
        }

        return solution;
    }

    private static int getUniqueRandomNumber(List<Integer> possibleNumbers) {
        int index = generateRandomNumber(0, possibleNumbers.size() - 1);
        // Removing the chosen digit keeps the caller's do-while from retrying it; the list shrinks
        // from 9 to 0 over the attempts.
        int number = possibleNumbers.remove(index);
        return number;
    }

    private static int generateRandomNumber(int minInclusive, int maxInclusive) {
        return minInclusive + (int) (Math.random() * (maxInclusive - minInclusive + 1));
    }

    private static List<Integer> getAllSudokuNumbers() {
        List<Integer> list = new LinkedList<>();

        for (int i = 1; i <= 9; i++) {
            list.add(i);
        }

        return list;
    }

}
