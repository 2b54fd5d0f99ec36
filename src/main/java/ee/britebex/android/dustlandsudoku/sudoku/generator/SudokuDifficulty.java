/*
 * Difficulty levels ordered from NONE to TOO_HARD; comparisons use this order.
 */
package ee.britebex.android.dustlandsudoku.sudoku.generator;

public enum SudokuDifficulty {
    NONE, VERY_EASY, EASY, MEDIUM, HARD, VERY_HARD, TOO_HARD
}
