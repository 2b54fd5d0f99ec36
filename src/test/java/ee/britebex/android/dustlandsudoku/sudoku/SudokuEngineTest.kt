/*
 * Checks the sudoku engine without an Android runtime: puzzle generation, PlayableSudoku's text
 * format, the solvers and the givens-based difficulty scorer. Every case starts from the one
 * solved grid held in solved. The grid helper turns it into an AlgorithmicSudoku with chosen cells
 * zeroed. The playable helper turns it into a HARD PlayableSudoku string in which each cell is
 * written as, for example, "LC,digit", "PC,solution,entered-or-null" or "PPC,solution,marks".
 */
package ee.britebex.android.dustlandsudoku.sudoku

import ee.britebex.android.dustlandsudoku.sudoku.generator.HumanStrategySolver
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

    /**
     * 81 digits of a valid solved grid in row order. Index i is row i / 9 and column i % 9.
     */
    private val solved = "534678912672195348198342567859761423426853791713924856961537284287419635345286179"

    /**
     * Zeroes every index for which blank returns true. For example, { it >= 40 } keeps the first
     * 40 cells as givens.
     */
    private fun grid(blank: (Int) -> Boolean) =
        AlgorithmicSudoku(solved.mapIndexed { i, c -> if (blank(i)) 0 else c - '0' }.toMutableList())

    /**
     * Builds each cell's string from its index and solution digit, then joins the cells with ';'
     * after the HARD prefix.
     */
    private fun playable(cell: (Int, Char) -> String) =
        PlayableSudoku.fromString("HARD;" + solved.mapIndexed(cell).joinToString(";"))

    @Test
    fun generatedPuzzleHasOneSolutionAndGivensOfItsDifficulty() {
        val puzzle = SudokuGenerator.generateRandomPlayableSudoku(SudokuDifficulty.EASY)
        // The solution and the givens both come from the same puzzle, so the solver's only answer
        // must equal that solution.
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
                // Cell 0 has solution 5 with 5 entered. Cell 1 is a pencil cell marked 2 and 7.
                // Every third index from 2 to 38 is a playable cell with nothing entered.
                0 -> "PC,$c,$c"
                1 -> "PPC,$c,2,7"
                in 2..40 step 3 -> "PC,$c,null"
                else -> "LC,$c"
            }
        }
        val text = "MEDIUM;" + cells.joinToString(";")

        val sudoku = PlayableSudoku.fromString(text)

        // Serialising returns the exact input string, and parsing that string gives an equal
        // puzzle.
        assertEquals(text, sudoku.toString())
        assertEquals(sudoku, PlayableSudoku.fromString(sudoku.toString()))
        assertEquals(SudokuDifficulty.MEDIUM, sudoku.difficulty)
        assertEquals(5, sudoku.getCell(0).value)
        assertEquals(listOf(2, 7), (sudoku.getCell(1) as PlayableSudokuPencilCell).digits)
    }

    @Test
    fun malformedPuzzleStringIsRejected() {
        val cells = solved.map { "LC,$it" }
        // Four faults: only 80 cells, an empty entered field, a space before the digit, and a zero
        // solution digit. Each must throw InvalidParameterException, and each assert is labelled
        // with its first cell.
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
        // Blanking cell 32 instead of 31 breaks the swap, so exactly one solution remains.
        assertTrue(SudokuSolver.hasOneSolution(grid { it in listOf(3, 4, 30, 32) }))
    }

    @Test
    fun blockByRowAndColumnIsTheBlockOfThatCell() {
        // Row 4, column 5 lies in block 4, the centre block, so both calls must return the same
        // cells.
        assertEquals(grid { false }.getBlock(4), grid { false }.getBlock(4, 5))
    }

    @Test
    fun humanStrategiesKeepPencilMarksInStepWithPlacedDigits() {
        // Elimination fills cell 0 with 5; cells 3, 4, 30 and 31 can swap 6 and 7, so cell 4 stays open.
        val open = playable { i, c -> when (i) { 0, 3, 30, 31 -> "PC,$c,null"; 4 -> "PPC,$c,5,7"; else -> "LC,$c" } }
        // Cell 4 shares row 0 with cell 0, so once 5 is placed there the mark 5 goes and only 7 is
        // left.
        HumanStrategySolver.elimination(open)
        assertEquals(5, open.getCell(0).value)
        assertEquals(listOf(7), (open.getCell(4) as PlayableSudokuPencilCell).digits)

        // Block 0 already holds its 9 (cell 19), so the stale 9 marked in cell 0 points at nothing.
        val stale = playable { i, c -> when (i) { 0 -> "PPC,$c,5,9"; 3 -> "PPC,$c,6,9"; 13 -> "PPC,$c,1,9"; else -> "LC,$c" } }
        // Cell 3 must keep both of its marks, so the stale 9 must not cause any removal there.
        HumanStrategySolver.eliminationStageTwo(stale)
        assertEquals(listOf(6, 9), (stale.getCell(3) as PlayableSudokuPencilCell).digits)
    }

    @Test
    fun givensCountSetsDifficultyBand() {
        // The pairs sit on both sides of each band edge: 32 HARD and 33 MEDIUM, 35 MEDIUM and 36
        // EASY, 44 EASY and 45 VERY_EASY, 57 VERY_EASY and 58 NONE.
        val bands = mapOf(32 to SudokuDifficulty.HARD, 33 to SudokuDifficulty.MEDIUM,
                35 to SudokuDifficulty.MEDIUM, 36 to SudokuDifficulty.EASY, 44 to SudokuDifficulty.EASY,
                45 to SudokuDifficulty.VERY_EASY, 57 to SudokuDifficulty.VERY_EASY, 58 to SudokuDifficulty.NONE)
        for ((givens, band) in bands) {
            // The grid keeps the first "givens" cells filled and blanks the rest.
            assertEquals("$givens givens", band, SudokuDifficultyScorer.getGivensDifficulty(grid { it >= givens }))
        }
    }
}
