/*
 * Filter for getSudokuTimes: a difficulty plus four flags, each matched exactly against its stored
 * column.
 */
package ee.britebex.android.dustlandsudoku.data.times

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty

data class SudokuTimeArgs(
        var difficulty: SudokuDifficulty,
        var isDigitHighlight: Boolean,
        var isRemainingDigit: Boolean,
        var isAutomaticPencilRemoval: Boolean,
        var isValidated: Boolean)
