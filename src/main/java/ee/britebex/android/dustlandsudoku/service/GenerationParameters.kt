/*
 * Shared settings for background puzzle generation: the minimum stored count per difficulty, and
 * which difficulties get filled.
 */
package ee.britebex.android.dustlandsudoku.service

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty

const val MIN_GENERATION_COUNT = 30

val GENERATION_DIFFICULTIES = listOf(
    SudokuDifficulty.VERY_EASY,
    SudokuDifficulty.EASY,
    SudokuDifficulty.MEDIUM,
    SudokuDifficulty.HARD,
    SudokuDifficulty.VERY_HARD
)
