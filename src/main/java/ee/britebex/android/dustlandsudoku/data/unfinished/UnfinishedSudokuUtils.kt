/*
 * Stores unfinished sudokus keyed by difficulty through the content resolver at
 * UnfinishedEntry.CONTENT_URI, selecting rows with "difficulty = ?". saveUnfinishedSudoku first
 * loads the row through doesExist, then chooses between the private insert and update. insert
 * stamps the start time with the current clock, while update stamps the pause time. Loading hands
 * the positioned cursor to UnfinishedSudoku.getFromCursor, which closes it.
 */
package ee.britebex.android.dustlandsudoku.data.unfinished

import android.content.ContentValues
import android.content.Context

import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedContract.UnfinishedEntry
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty

fun saveUnfinishedSudoku(context: Context, unfinishedSudoku: UnfinishedSudoku) {
    // Puzzles with NONE difficulty are never saved.
    if (unfinishedSudoku.difficulty == SudokuDifficulty.NONE) return
    // The existence check fully loads and parses the stored row, so a row whose state string fails
    // to parse counts as absent and leads to an insert.
    if (context.doesExist(unfinishedSudoku.difficulty)) context.update(unfinishedSudoku)
    else context.insert(unfinishedSudoku)
}

/**
 * Returns only the first matching row, or null when nothing matches or the query returns no
 * cursor.
 */
fun loadUnfinishedSudoku(context: Context, difficulty: SudokuDifficulty): UnfinishedSudoku? {
    val contentResolver = context.contentResolver
    val cursor = contentResolver.query(
        UnfinishedEntry.CONTENT_URI,
        null, "difficulty = ?", arrayOf(difficulty.toString()), null
    )
    // On success getFromCursor closes the cursor, so only the other branch closes it here.
    return if (cursor != null && cursor.moveToFirst())
        UnfinishedSudoku.getFromCursor(cursor)
    else {
        cursor?.close()
        null
    }
}

/**
 * Removes every row of that difficulty; does nothing when none match.
 */
fun deleteUnfinishedSudoku(context: Context, difficulty: SudokuDifficulty) {
    context.contentResolver.delete(
        UnfinishedEntry.CONTENT_URI,
        "difficulty = ?", arrayOf(difficulty.toString())
    )
}

/**
 * No selection is given, so the new start time goes to every stored row, whatever its difficulty.
 */
fun updateUnfinishedSudokuStartTime(context: Context, time: Long) {
    val values = ContentValues()
    values.put("time_started", time)
    context.contentResolver.update(
        UnfinishedEntry.CONTENT_URI,
        values,
        null,
        null
    )
}

/**
 * Sets the solution state to validated.
 */
fun setUnfinishedSudokuValidated(context: Context, difficulty: SudokuDifficulty) {
    // Does nothing when no puzzle of that difficulty loads; otherwise it writes back through
    // update, which also sets the pause time to now.
    loadUnfinishedSudoku(context, difficulty)?.let {
        it.isValidated = true
        context.update(it)
    }
}

/**
 * Inserts the puzzle into the database.
 * This saves not only the difficulty and puzzle content, but also the start time, duration
 * and the user's settings for this puzzle.
 */
private fun Context.insert(unfinishedSudoku: UnfinishedSudoku) {
    val data = unfinishedSudoku.sudoku.toString()
    val difficulty = unfinishedSudoku.difficulty.toString()
    val duration = unfinishedSudoku.duration

    val values = ContentValues()
    values.put("difficulty", difficulty)
    values.put("sudoku_state", data)
    // The start time comes from the clock at insert, not from unfinishedSudoku.startTime, and
    // time_paused is not written here.
    values.put("time_started", System.currentTimeMillis())
    // An unset duration is stored as zero: -1 becomes 0, while 5000 stays 5000.
    values.put("duration", if (duration < 0L) 0L else duration)
    values.put("digit_highlight", unfinishedSudoku.isDigitHighlightEnabled)
    values.put(
        "automatic_pencil_removal",
        unfinishedSudoku.isAutomaticPencilRemovalEnabled
    )
    values.put("remaining_digit_count", unfinishedSudoku.isRemainingDigitCountEnabled)
    values.put("validation", unfinishedSudoku.isValidated)

    contentResolver.insert(
        UnfinishedEntry.CONTENT_URI,
        values
    )
}

/**
 * Updates the stored puzzle of the same difficulty.
 * The pause time is always written; settings only when enabled and the duration only when set.
 */
private fun Context.update(unfinishedSudoku: UnfinishedSudoku) {
    val data: String = unfinishedSudoku.sudoku.toString()
    val difficulty: String = unfinishedSudoku.difficulty.toString()
    val duration: Long = unfinishedSudoku.duration

    val values = ContentValues()
    values.put("difficulty", difficulty)
    values.put("sudoku_state", data)
    // startTime is not written, so the start time stored by insert or
    // updateUnfinishedSudokuStartTime remains.
    values.put("time_paused", System.currentTimeMillis())
    // A false flag leaves its column as stored, so a stored true is not turned back to false by
    // this method.
    if (unfinishedSudoku.isDigitHighlightEnabled) values.put(
        "digit_highlight",
        unfinishedSudoku.isDigitHighlightEnabled
    )
    if (unfinishedSudoku.isAutomaticPencilRemovalEnabled) values.put(
        "automatic_pencil_removal",
        unfinishedSudoku.isAutomaticPencilRemovalEnabled
    )
    if (unfinishedSudoku.isRemainingDigitCountEnabled) values.put(
        "remaining_digit_count",
        unfinishedSudoku.isRemainingDigitCountEnabled
    )
    if (unfinishedSudoku.isValidated) values.put("validation", unfinishedSudoku.isValidated
    )
    // -1 keeps the stored duration; 0 and above overwrite it.
    if (duration >= 0) values.put("duration", duration)

    contentResolver.update(
        UnfinishedEntry.CONTENT_URI,
        values,
        "difficulty = ?",
        arrayOf(difficulty)
    )
}

/**
 * True only when a row of that difficulty exists and its state string parses.
 */
private fun Context.doesExist(difficulty: SudokuDifficulty): Boolean {
    loadUnfinishedSudoku(this, difficulty)?.let {
        return true
    }
    return false
}
