/*
 * Gives the sudoku table, its two data columns, its content URI under the shared authority, and
 * MIME types built from that authority and path.
 */
package ee.britebex.android.dustlandsudoku.data.sudoku;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import ee.britebex.android.dustlandsudoku.data.ContentAuthority;

/**
 * <p>Defines table and column names for the Sudoku Database.</p>
 */
public class SudokuContract {
    /**
     * Must stay equal to the sudoku path the provider registers in its matcher, or CONTENT_URI
     * would be rejected as an unknown URI.
     */
    public static final String PATH_SUDOKU = "sudoku";


    /**
     * BaseColumns adds the _ID column name to the names below.
     */
    public static final class SudokuEntry implements BaseColumns {

        //Table and column names
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + ContentAuthority.CONTENT_AUTHORITY + "/" + PATH_SUDOKU;
        /**
         * Single-row MIME type: the cursor item base type, then the authority, then the sudoku
         * path.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + ContentAuthority.CONTENT_AUTHORITY + "/" + PATH_SUDOKU;

        public static final Uri CONTENT_URI =
                ContentAuthority.BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUDOKU).build();

        /**
         * The provider passes this name to its query builder, insert and delete for the SUDOKU
         * code.
         */
        public static final String TABLE_NAME = "sudoku";
        public static final String COLUMN_SUDOKU_STRING = "sudoku_string";
        public static final String COLUMN_DIFFICULTY = "difficulty";
    }
}
