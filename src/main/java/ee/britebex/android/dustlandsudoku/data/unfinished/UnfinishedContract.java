/*
 * Holds the URI, MIME types, table and columns for saved games that are not yet finished. The path
 * constant sits in the outer class, and the row definition sits in a nested entry class that also
 * gets _ID from BaseColumns.
 */
package ee.britebex.android.dustlandsudoku.data.unfinished;

import android.net.Uri;
import android.provider.BaseColumns;

import ee.britebex.android.dustlandsudoku.data.ContentAuthority;

public class UnfinishedContract {
    /**
     * Shared by the entry's CONTENT_URI below and equal to its table name.
     */
    public static final String PATH_UNFINISHED = "unfinished";

    public static final class UnfinishedEntry implements BaseColumns {
        /**
         * Base content URI with "unfinished" appended.
         */
        public static final Uri CONTENT_URI = ContentAuthority.BASE_CONTENT_URI.buildUpon().appendPath(PATH_UNFINISHED).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/unfinished";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ee.britebex.android.dustlandsudoku/unfinished";

        public static final String TABLE_NAME = "unfinished";

        /**
         * Unlike the times table, this one keeps start and pause times plus the sudoku state
         * instead of an end time. That lets a game be resumed.
         */
        public static final String COLUMN_TIME_STARTED = "time_started";
        public static final String COLUMN_TIME_PAUSED = "time_paused";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_DIFFICULTY = "difficulty";
        public static final String COLUMN_DIGIT_HIGHLIGHT = "digit_highlight";
        public static final String COLUMN_VALIDATION = "validation";
        public static final String COLUMN_SUDOKU_STATE = "sudoku_state";
        public static final String COLUMN_AUTOMATIC_PENCIL_REMOVAL = "automatic_pencil_removal";
        public static final String COLUMN_REMAINING_DIGIT_COUNT = "remaining_digit_count";
    }
}
