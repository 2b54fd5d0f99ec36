/*
 * Saves and loads sudoku completion times through the content provider at TimesEntry.CONTENT_URI.
 * addNewSudokuTime maps a SudokuTime onto columns and reads the new row id from the returned URI.
 * getSudokuTimes returns the fastest rows that match a SudokuTimeArgs and deletes the slower
 * overflow rows through deleteSudokuTimeWithId, so every read also prunes the table.
 * getSqlLiteBoolean turns a flag into the "1" or "0" text used in query filters.
 */
package ee.britebex.android.dustlandsudoku.data.times

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty

import java.util.LinkedList

/**
 * The cap applies to each combination of difficulty and flags that getSudokuTimes queries, not to
 * the difficulty alone.
 */
private const val MAX_TIMES_PER_DIFFICULTY = 10

/**
 * saves a new sudoku time
 * @param sudokuTime the time you want to save
 * @return returns the id for it in the database, or -1 if it could not be determined
 */
fun addNewSudokuTime(sudokuTime: SudokuTime, context: Context): Int {
    val cv = ContentValues()
    cv.put("difficulty", sudokuTime.difficulty.toString())
    cv.put("time_ended", sudokuTime.timeEnded.toString())
    cv.put("duration", sudokuTime.duration)
    cv.put("digit_highlight", sudokuTime.isDigitHighlightEnabled)
    cv.put("remaining_digit_count", sudokuTime.isRemainingDigitCountEnabled)
    cv.put("automatic_pencil_removal", sudokuTime.isAutomaticPencilRemovalEnabled)
    cv.put("validation", sudokuTime.isValidationUsed)

    val uri = context.contentResolver.insert(TimesEntry.CONTENT_URI, cv)
    // For example, a returned URI ending in "/42" gives 42. A null URI, a missing segment or a
    // non-numeric segment gives -1.
    return uri?.lastPathSegment?.let {
        try {
            it.toInt()
        } catch (e: Exception) {
            -1
        }
    } ?: -1
}

fun getSudokuTimes(args: SudokuTimeArgs, context: Context): List<SudokuTime> {
    val sudokuTimeList = ArrayList<SudokuTime>()

    val cursor = context.contentResolver.query(TimesEntry.CONTENT_URI, null,
            "difficulty = ? AND digit_highlight = ? AND remaining_digit_count = ? AND automatic_pencil_removal = ? AND validation = ?",
            arrayOf(
            args.difficulty.toString(),
            getSqlLiteBoolean(args.isDigitHighlight),
            getSqlLiteBoolean(args.isRemainingDigit),
            getSqlLiteBoolean(args.isAutomaticPencilRemoval),
            getSqlLiteBoolean(args.isValidated)
    ), "duration ASC")

    // A null cursor throws NullPointerException instead of returning an empty list.
    cursor?:
            throw NullPointerException()

    if (cursor.moveToFirst().not()) {
        cursor.close()
        return sudokuTimeList
    }

    // counter is the 1-based rank in ascending duration. With 12 matching rows, ranks 1–10 are
    // returned and the ids at ranks 11 and 12 are queued for deletion.
    var counter = 1
    val extraRowIdsToDelete = LinkedList<Int>()
    do {
        if (counter <= MAX_TIMES_PER_DIFFICULTY) {
            val newSudokuTime = getSudokuTimeFromCursor(cursor)
            sudokuTimeList.add(newSudokuTime)
        } else {
            val rowId = cursor.getInt(cursor.getColumnIndex("_id"))
            extraRowIdsToDelete.add(rowId)
        }
        counter++
    } while (cursor.moveToNext())
    cursor.close()

    // Deletion waits until the cursor is closed, so rows are not removed while the cursor is still
    // walking them.
    while (extraRowIdsToDelete.peek() != null) {
        val rowId = extraRowIdsToDelete.poll()
        deleteSudokuTimeWithId(rowId, context)
    }

    return sudokuTimeList
}

/**
 * Deletes by primary key. getSudokuTimes uses it to drop rows beyond the cap.
 */
fun deleteSudokuTimeWithId(id: Int, context: Context) {
    context.contentResolver.delete(TimesEntry.CONTENT_URI,
            "_id = ?",
            arrayOf(id.toString())
    )
}


/**
 * Columns are looked up by name on the cursor's current row. valueOf throws if the stored
 * difficulty text is not an enum constant name.
 */
private fun getSudokuTimeFromCursor(cursor: Cursor): SudokuTime {
    val idColumnIndex = cursor.getColumnIndex("_id")
    val difficultyColumnIndex = cursor.getColumnIndex("difficulty")
    val timeEndedColumnIndex = cursor.getColumnIndex("time_ended")
    val durationColumnIndex = cursor.getColumnIndex("duration")
    val digitHightlightColumnIndex = cursor.getColumnIndex("digit_highlight")
    val remainingColumnIndex = cursor.getColumnIndex("remaining_digit_count")
    val automaticPencilColumnIndex = cursor.getColumnIndex("automatic_pencil_removal")
    val validationColumnIndex = cursor.getColumnIndex("validation")

    val id = cursor.getInt(idColumnIndex)
    val difficulty = SudokuDifficulty.valueOf(cursor.getString(difficultyColumnIndex))
    val timeEnded = cursor.getLong(timeEndedColumnIndex)
    val duration = cursor.getLong(durationColumnIndex)
    // Flags come back as integers, and any positive value counts as enabled.
    val digitHighlight = cursor.getInt(digitHightlightColumnIndex) > 0
    val remaining = cursor.getInt(remainingColumnIndex) > 0
    val automaticPencil = cursor.getInt(automaticPencilColumnIndex) > 0
    val validation = cursor.getInt(validationColumnIndex) > 0

    val thisSudokuTime = SudokuTime(id, difficulty, timeEnded, duration)
    thisSudokuTime.isDigitHighlightEnabled = digitHighlight
    thisSudokuTime.isRemainingDigitCountEnabled = remaining
    thisSudokuTime.isAutomaticPencilRemovalEnabled = automaticPencil
    thisSudokuTime.isValidationUsed = validation

    return thisSudokuTime
}

/**
 * These strings are compared against the boolean columns, which getSudokuTimesFromCursor reads
 * back as integers.
 */
private fun getSqlLiteBoolean(value: Boolean): String {
    return if (value)
        "1"
    else
        "0"
}
