/*
 * Holds an in-progress sudoku along with its clock values and per-game settings, and converts it
 * to and from rows of a content table. Column names such as difficulty and sudoku_state tie the
 * two directions together. contentValues flattens every field into one ContentValues for writing.
 * getFromCursor reads the current row of a cursor back into an object and closes that cursor. The
 * sudoku itself is stored as the string from PlayableSudoku.toString and is rebuilt with
 * PlayableSudoku.fromString.
 */
package ee.britebex.android.dustlandsudoku.data.unfinished

import android.content.ContentValues
import android.database.Cursor

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku

import java.security.InvalidParameterException

class UnfinishedSudoku(
    val sudoku: PlayableSudoku
) {

    /**
     * startTime and pausedTime can be set only through the three-argument constructor; the primary
     * constructor leaves both at 0.
     */
    var startTime: Long = 0
        private set
    var pausedTime: Long = 0
        private set
    /**
     * -1 marks an unset duration: the update helper then skips the column, and insert stores 0
     * instead.
     */
    var duration: Long = -1
    var isDigitHighlightEnabled = false
    var isAutomaticPencilRemovalEnabled = false
    var isRemainingDigitCountEnabled = false
    var isValidated = false

    /**
     * Read from the wrapped sudoku on each access, not stored separately.
     */
    val difficulty: SudokuDifficulty
        get() = sudoku.difficulty

    /**
     * Used when the clock values are known; duration stays unset at -1.
     */
    constructor(sudoku: PlayableSudoku, startTime: Long, pausedTime: Long) : this(sudoku) {
        this.startTime = startTime
        this.pausedTime = pausedTime
        this.duration = -1
    }

    /**
     * Start and paused times stay at 0 here.
     */
    constructor(sudoku: PlayableSudoku, duration: Long) : this(sudoku) {
        this.duration = duration
    }

    /**
     * Builds a new ContentValues on each read, with all nine columns; the booleans are read back
     * as integers in getFromCursor.
     */
    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put("difficulty", difficulty.toString())
            values.put("sudoku_state", sudoku.toString())
            values.put("time_started", startTime)
            values.put("time_paused", pausedTime)
            values.put("duration", duration)
            values.put("digit_highlight", isDigitHighlightEnabled)
            values.put("remaining_digit_count", isRemainingDigitCountEnabled)
            values.put("automatic_pencil_removal", isAutomaticPencilRemovalEnabled)
            values.put("validation", isValidated)
            return values
        }

    companion object {

        /**
         * Reads the UnfinishedSudoku data from [Cursor] object.
         *
         *
         * Closes cursor.
         *
         * @return either [UnfinishedSudoku] object from string or null.
         */
        fun getFromCursor(cursor: Cursor): UnfinishedSudoku? {
            // Columns are looked up by name, so the query must include them all, and the caller
            // must already have moved the cursor onto a row, as loadUnfinishedSudoku does with
            // moveToFirst.
            val sudokuColumnIndex = cursor.getColumnIndex("sudoku_state")
            val timeStartColumnIndex = cursor.getColumnIndex("time_started")
            val timePausedColumnIndex = cursor.getColumnIndex("time_paused")
            val durationColumnIndex = cursor.getColumnIndex("duration")
            val digitHighlightColumnIndex = cursor.getColumnIndex("digit_highlight")
            val removePenciledDigitsColumnIndex = cursor.getColumnIndex("automatic_pencil_removal")
            val remainingDigitCountColumnIndex = cursor.getColumnIndex("remaining_digit_count")
            val validationColumnIndex = cursor.getColumnIndex("validation")

            val sudokuString = cursor.getString(sudokuColumnIndex)
            val timeStarted = cursor.getLong(timeStartColumnIndex)
            val timePaused = cursor.getLong(timePausedColumnIndex)
            val duration = cursor.getLong(durationColumnIndex)
            // Any integer above zero counts as true, so a stored 1 reads as true and 0 as false.
            val digitHighlight = cursor.getInt(digitHighlightColumnIndex) > 0
            val automaticPencilRemoval = cursor.getInt(removePenciledDigitsColumnIndex) > 0
            val remainingDigitCount = cursor.getInt(remainingDigitCountColumnIndex) > 0
            val isValidated = cursor.getInt(validationColumnIndex) > 0

            // Closed before parsing because every value has already been copied out; the caller
            // must not touch the cursor after this call.
            cursor.close()

            // A state string that fromString rejects with InvalidParameterException yields null;
            // other exceptions are not caught here.
            return try {
                val sudoku = PlayableSudoku.fromString(sudokuString)
                val puzzle = UnfinishedSudoku(sudoku, timeStarted, timePaused)
                // Set after construction because the three-argument constructor resets duration to
                // -1.
                puzzle.duration = duration
                puzzle.isDigitHighlightEnabled = digitHighlight
                puzzle.isAutomaticPencilRemovalEnabled = automaticPencilRemoval
                puzzle.isRemainingDigitCountEnabled = remainingDigitCount
                puzzle.isValidated = isValidated
                puzzle
            } catch (e: InvalidParameterException) {
                null
            }
        }
    }

}
