package ee.britebex.android.dustlandsudoku.data.sudoku;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import ee.britebex.android.dustlandsudoku.service.GenerationService;
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;

import java.security.InvalidParameterException;

/**
 * <p>
 * Provides access to sudokus, that have to be pre-generated and saved to a database previous.
 * </p>
 */

public class SudokuRepository {

    private static final String TAG = SudokuRepository.class.getSimpleName();

    /**
     * An SQLException from the insert is only logged. The method returns normally either way, so
     * callers cannot tell whether the row was saved.
     */
    public static void insert(PlayableSudoku sudoku, SudokuDifficulty difficulty, Context context) {
        if (sudoku == null) {
            throw new InvalidParameterException("Sudoku parameter is null.");
        }

        String sudokuString = sudoku.toString();
        int difficultyNumber = getDifficultyNumber(difficulty);

        ContentValues values = new ContentValues();
        values.put(SudokuContract.SudokuEntry.COLUMN_SUDOKU_STRING, sudokuString);
        values.put(SudokuContract.SudokuEntry.COLUMN_DIFFICULTY, difficultyNumber);

        try {
            context.getContentResolver().insert(getUri(), values);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to insert Sudoku to database.");
        }
    }

    /**
     * Each sudoku is handed out once: the chosen row is deleted. Returns null when no sudoku of
     * this difficulty is stored.
     */
    public static PlayableSudoku takeRandom(SudokuDifficulty difficulty, Context context) {
        int difficultyNumber = getDifficultyNumber(difficulty);

        Cursor cursor = context.getContentResolver().query(getUri(), null,
                SudokuContract.SudokuEntry.COLUMN_DIFFICULTY + " = ?",
                new String[] {String.valueOf(difficultyNumber)}, null
        );

        int cursorCount = cursor.getCount();

        //No sudokus of this difficulty
        if (cursorCount == 0) {
            cursor.close();
            return null;
        }

        //Choose random row
        int random = getRandomIntegerInRange(0, cursorCount - 1);
        // The index lies in 0..count-1, e.g. 5 rows give 0..4.
        cursor.moveToPosition(random);
        String sudokuString = cursor.getString(cursor.getColumnIndex(SudokuContract.SudokuEntry.COLUMN_SUDOKU_STRING));
        cursor.close();

        PlayableSudoku sudoku = null;

        /**
         * Try to return the Sudoku. If an exception is thrown, remove the selected Sudoku from
         * the database and take another one.
         */
        try {
            sudoku = PlayableSudoku.fromString(sudokuString);
            // Deletion matches the string only, so identical rows of any difficulty are removed
            // too.
            delete(sudokuString, context);
        } catch (InvalidParameterException e) {
            delete(sudokuString, context);
            // Every unparsable row is deleted before the retry. The recursion therefore ends once
            // parsing succeeds or the difficulty has no rows left, which returns null.
            sudoku = takeRandom(difficulty, context);
        }

        // Each level of retry reaches this line, so one call may start the service several times.
        // It is not started when no row was found.
        startSudokuGenerationService(context);

        return sudoku;
    }

    public static int getCount(SudokuDifficulty difficulty, Context context) {
        int difficultyNumber = getDifficultyNumber(difficulty);

        Cursor cursor = context.getContentResolver().query(getUri(), null,
                SudokuContract.SudokuEntry.COLUMN_DIFFICULTY + " = ?",
                new String[] {String.valueOf(difficultyNumber)}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Rows are matched by their stored string, not by id.
     */
    private static void delete(String sudokuString, Context context) {
        context.getContentResolver().delete(
                SudokuContract.SudokuEntry.CONTENT_URI,
                SudokuContract.SudokuEntry.COLUMN_SUDOKU_STRING + " = ?",
                new String[] {sudokuString});
    }

    private static void startSudokuGenerationService(Context context) {
        Intent intent = new Intent(context, GenerationService.class);
        context.startService(intent);
    }

    private static Uri getUri() {
        return SudokuContract.SudokuEntry.CONTENT_URI;
    }



    /**
     * <p>
     * Method to convert SudokuDifficulty parameter to the int, that represents it.
     * </p>
     * @param difficulty The SudokuDifficulty.
     * @return Database value of the difficulty.
     */
    private static int getDifficultyNumber(SudokuDifficulty difficulty) {
        int difficultyNumber;
        // A null difficulty throws NullPointerException from this switch.
        switch (difficulty) {
            case VERY_EASY:
                // These numbers are what the difficulty column stores. Changing them makes saved
                // rows unreachable by their old difficulty.
                difficultyNumber = 0;
                break;
            case EASY:
                difficultyNumber = 1;
                break;
            case MEDIUM:
                difficultyNumber = 2;
                break;
            case HARD:
                difficultyNumber = 3;
                break;
            case VERY_HARD:
                difficultyNumber = 4;
                break;
            default:
                throw new InvalidParameterException("Difficulty not present.");
        }
        return difficultyNumber;
    }

    /**
     * <p>
     * Gets a random integer in the specified range.
     *
     * @param min Lower bound for the number, inclusive.
     * @param max Upper bound for the number, inclusive.
     * @return Random integer between min and max.
     */
    private static int getRandomIntegerInRange(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Max must be greater than min. max = "
                    + max + " min: " + min);
        }
        // With min 0 and max 4, Math.random() in [0,1) times 5 truncates to 0..4, each equally
        // likely.
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }
}
