/*
 * Names the URI, MIME types, table and column used for the per-theme allowed flag, on top of the
 * _ID column from BaseColumns.
 */
package ee.britebex.android.dustlandsudoku.data.themes;

import android.net.Uri;
import android.provider.BaseColumns;

import ee.britebex.android.dustlandsudoku.data.ContentAuthority;

public class ThemeEntry implements BaseColumns {
    /**
     * Base content URI with the "theme" path segment appended.
     */
    public static final Uri CONTENT_URI = ContentAuthority.BASE_CONTENT_URI.buildUpon().appendPath(ThemeEntry.PATH_THEME).build();
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/theme";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ee.britebex.android.dustlandsudoku/theme";

    public static final String TABLE_NAME = "theme";
    public static final String PATH_THEME = "theme";

    /**
     * Holds 1 or 0 as written by ThemeEnabler, where any nonzero value reads as allowed.
     */
    public static final String COLUMN_ALLOWED = "allowed";
}
