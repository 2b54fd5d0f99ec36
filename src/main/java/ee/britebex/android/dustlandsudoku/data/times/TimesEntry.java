/*
 * Names the URI, MIME types, table and columns for stored play-time rows, on top of the _ID column
 * from BaseColumns.
 */
package ee.britebex.android.dustlandsudoku.data.times;

import android.net.Uri;
import android.provider.BaseColumns;

import ee.britebex.android.dustlandsudoku.data.ContentAuthority;

public class TimesEntry implements BaseColumns {
    /**
     * Base content URI with the "times" path segment appended, which is the same string as the
     * table name.
     */
    public static final Uri CONTENT_URI = ContentAuthority.BASE_CONTENT_URI.buildUpon().appendPath(TimesEntry.PATH_TIMES).build();
    /**
     * The dir type describes a set of rows and the item type a single row, following Android's
     * cursor MIME convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/times";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ee.britebex.android.dustlandsudoku/times";

    public static final String TABLE_NAME = "times";
    public static final String PATH_TIMES = "times";

    /**
     * These column names repeat the unfinished table's names for duration, difficulty and the
     * settings columns. Here time_ended takes the place of that table's time_started, time_paused
     * and sudoku_state.
     */
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_TIME_ENDED = "time_ended";
    public static final String COLUMN_DIFFICULTY = "difficulty";
    public static final String COLUMN_DIGIT_HIGHLIGHT = "digit_highlight";
    public static final String COLUMN_VALIDATION = "validation";
    public static final String COLUMN_AUTOMATIC_PENCIL_REMOVAL = "automatic_pencil_removal";
    public static final String COLUMN_REMAINING_DIGIT_COUNT = "remaining_digit_count";
}
