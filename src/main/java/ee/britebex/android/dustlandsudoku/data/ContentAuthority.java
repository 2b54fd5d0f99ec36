/*
 * Holds the provider authority string and the base content URI built from it for table URIs.
 */
package ee.britebex.android.dustlandsudoku.data;

import android.net.Uri;

public class ContentAuthority {
    public static final String CONTENT_AUTHORITY = "com.chengzipie.sudoku.vivo.dataProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
}
