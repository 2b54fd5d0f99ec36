package ee.britebex.android.dustlandsudoku.sudoku

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficultyScorer
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuGenerator
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuSolver
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuPencilCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.InvalidParameterException

class SudokuEngineTest {

    private val solved = "534678912672195348198342567859761423426853791713924856961537284287419635345286179"

    private fun grid(blank: (Int) -> Boolean) =
        AlgorithmicSudoku(solved.mapIndexed { i, c -> if (blank(i)) 0 else c - '0' }.toMutableList())

    @Test
    fun generatedPuzzleHasOneSolutionAndGivensOfItsDifficulty() {
        val puzzle = SudokuGenerator.generateRandomPlayableSudoku(SudokuDifficulty.EASY)
        val solution = SudokuGenerator.getSolvedAlgorithmicSudoku(puzzle)
        val givens = SudokuGenerator.getUnsolvedAlgorithmicSudoku(puzzle)

        assertEquals(SudokuDifficulty.EASY, puzzle.difficulty)
        assertTrue(solution.isSolved)
        assertEquals(listOf(solution), SudokuSolver.getSolutionsForSudoku(givens))
        assertEquals(SudokuDifficulty.EASY, SudokuDifficultyScorer.getGivensDifficulty(givens))
    }

    @Test
    fun puzzleStringRoundTripsWithEnteredDigitAndPencilMarks() {
        val cells = solved.mapIndexed { i, c ->
            when (i) {
                0 -> "PC,$c,$c"
                1 -> "PPC,$c,2,7"
                in 2..40 step 3 -> "PC,$c,null"
                else -> "LC,$c"
            }
        }
        val text = "MEDIUM;" + cells.joinToString(";")

        val sudoku = PlayableSudoku.fromString(text)

        assertEquals(text, sudoku.toString())
        assertEquals(sudoku, PlayableSudoku.fromString(sudoku.toString()))
        assertEquals(SudokuDifficulty.MEDIUM, sudoku.difficulty)
        assertEquals(5, sudoku.getCell(0).value)
        assertEquals(listOf(2, 7), (sudoku.getCell(1) as PlayableSudokuPencilCell).digits)
    }

    @Test
    fun malformedPuzzleStringIsRejected() {
        val cells = solved.map { "LC,$it" }
        for (bad in listOf(cells.drop(1), listOf("PC,4,") + cells.drop(1),
                listOf("LC, 8") + cells.drop(1), listOf("PC,0,null") + cells.drop(1))) {
            assertThrows(bad[0], InvalidParameterException::class.java) {
                PlayableSudoku.fromString("EASY;" + bad.joinToString(";"))
            }
        }
    }

    @Test
    fun oneSolutionCheckTellsUniqueFromAmbiguous() {
        // cells 3, 4, 30, 31 hold 6 7 / 7 6 across two blocks: the digits can swap
        assertFalse(SudokuSolver.hasOneSolution(grid { it in listOf(3, 4, 30, 31) }))
        assertTrue(SudokuSolver.hasOneSolution(grid { it in listOf(3, 4, 30, 32) }))
    }

    @Test
    fun givensCountSetsDifficultyBand() {
        val bands = mapOf(32 to SudokuDifficulty.HARD, 33 to SudokuDifficulty.MEDIUM,
                35 to SudokuDifficulty.MEDIUM, 36 to SudokuDifficulty.EASY, 44 to SudokuDifficulty.EASY,
                45 to SudokuDifficulty.VERY_EASY, 57 to SudokuDifficulty.VERY_EASY, 58 to SudokuDifficulty.NONE)
        for ((givens, band) in bands) {
            assertEquals("$givens givens", band, SudokuDifficultyScorer.getGivensDifficulty(grid { it >= givens }))
        }
    }
}
