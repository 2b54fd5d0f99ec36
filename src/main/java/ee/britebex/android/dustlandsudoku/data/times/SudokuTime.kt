package ee.britebex.android.dustlandsudoku.data.times

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty

/**
 * Represents a single sudoku time
 */
class SudokuTime {

    /**
     * Stays -1 for a time that has not been saved yet; only the loading constructor sets a real
     * database id.
     */
    var id: Int = -1
    var difficulty: SudokuDifficulty
    var timeEnded: Long
    var duration: Long

    //aid information
    var isDigitHighlightEnabled: Boolean = false
    var isRemainingDigitCountEnabled: Boolean = false
    var isAutomaticPencilRemovalEnabled: Boolean = false

    /**
     * Tracked apart from the display aids and not counted by areAidsUsed.
     */
    var isValidationUsed: Boolean = false

    /**
     * creates a sudoku time for before it was saved. it can now be saved
     * @param difficulty the difficulty of the sudoku
     * @param timeEnded the time in milliseconds that it ended
     * @param duration the milliseconds it took to complete
     */
    constructor(difficulty: SudokuDifficulty, timeEnded: Long, duration: Long) {
        this.difficulty = difficulty
        this.timeEnded = timeEnded
        this.duration = duration
    }

    /**
     * loads from memory the sudoku time
     * @param id the id of the sudoku time,
     */
    constructor(id: Int, difficulty: SudokuDifficulty, timeEnded: Long, duration: Long) {
        this.id = id
        this.difficulty = difficulty
        this.timeEnded = timeEnded
        this.duration = duration
    }

    override fun toString(): String {
        return "SudokuTime{" +
                "id=" + id +
                ", difficulty=" + difficulty +
                ", timeEnded=" + timeEnded +
                ", duration=" + duration +
                ", isDigitHighlightEnabled=" + isDigitHighlightEnabled +
                ", isRemainingDigitCountEnabled=" + isRemainingDigitCountEnabled +
                ", isAutomaticPencilRemovalEnabled=" + isAutomaticPencilRemovalEnabled +
                ", isValidationUsed=" + isValidationUsed +
                '}'
    }

    /**
     * True if any of the three display aids was on; validation use alone returns false.
     */
    fun areAidsUsed(): Boolean {
        return isDigitHighlightEnabled || isRemainingDigitCountEnabled || isAutomaticPencilRemovalEnabled
    }
}
