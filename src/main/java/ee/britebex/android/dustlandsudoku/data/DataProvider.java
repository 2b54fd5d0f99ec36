/*
 * Exposes the unfinished, sudoku, theme and times SQLite tables to other components through a
 * content provider. Each call first maps the URI to a code with the shared static matcher, then
 * picks the table for that code. Reads go through one prebuilt query builder per table, while
 * writes go straight to the database from the helper made in onCreate. Inserts notify observers of
 * the request URI on success, while updates and deletes notify only when at least one row changed.
 * URIs not registered in the matcher end in UnsupportedOperationException.
 */
package ee.britebex.android.dustlandsudoku.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuContract;
import ee.britebex.android.dustlandsudoku.data.themes.ThemeEntry;
import ee.britebex.android.dustlandsudoku.data.times.TimesEntry;
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedContract;

public class DataProvider extends ContentProvider {
    /**
     * Match codes returned by sUriMatcher; TIMES_ID is the single-row form of TIMES, reached by a
     * numeric segment after the times path.
     */
    static final int UNFINISHED = 100;
    static final int SELECTION = 200;
    static final int SUDOKU = 300;
    static final int SETTINGS = 400;
    static final int THEME = 500;
    static final int TIMES = 600;
    static final int TIMES_ID = 601;

    /**
     * Built once at class load from the paths in buildUriMatcher; any URI not listed there matches
     * UriMatcher.NO_MATCH and falls to the default case of each method.
     */
    private static UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * One builder per table, shared by all query calls; the static block below sets each table
     * name once, so query passes only projection, selection, arguments and order.
     */
    private static final SQLiteQueryBuilder sUnfinishedQB = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder sSudokuQB;
    private static final SQLiteQueryBuilder sThemeQB;
    private static final SQLiteQueryBuilder sTimesQB;

    static {
        sUnfinishedQB.setTables("unfinished");

        sSudokuQB = new SQLiteQueryBuilder();
        sSudokuQB.setTables(SudokuContract.SudokuEntry.TABLE_NAME);

        sThemeQB = new SQLiteQueryBuilder();
        sThemeQB.setTables("theme");

        sTimesQB = new SQLiteQueryBuilder();
        sTimesQB.setTables("times");
    }

    /**
     * Set in onCreate; query, update, insert and delete all open the database through it on each
     * call, so onCreate must run before any of them.
     */
    private DbHelper mDbHelper;

    public boolean onCreate() {
        mDbHelper = new DbHelper(getContext());
        return false;
    }

    /**
     * Runs the request against the table chosen by the URI code, passing the caller's projection,
     * selection, arguments and sort order unchanged, with no grouping or having clause; the
     * returned cursor stays open for the caller to close.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        switch(sUriMatcher.match(uri)) {
            case UNFINISHED:
                retCursor = sUnfinishedQB.query(
                        mDbHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SUDOKU:
                retCursor = sSudokuQB.query(
                        mDbHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case THEME:
                retCursor = sThemeQB.query(
                        mDbHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TIMES:
                retCursor = sTimesQB.query(
                        mDbHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TIMES_ID:
                int _id = Integer.valueOf(uri.getLastPathSegment());
                retCursor = sTimesQB.query(
                        mDbHelper.getReadableDatabase(),
                        projection,
                        "_id = ?",
                        new String[] {String.valueOf(_id)},
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return retCursor;
    }

    /**
     * Gives the directory MIME type for the four table URIs; a TIMES_ID URI is not listed here and
     * reaches the default throw.
     */
    public String getType(Uri uri) {
        switch(sUriMatcher.match(uri)) {
            case UNFINISHED:
                return "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/unfinished";
            case SUDOKU:
                return "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/sudoku";
            case THEME:
                return "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/theme";
            case TIMES:
                return "vnd.android.cursor.dir/ee.britebex.android.dustlandsudoku/times";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Only unfinished and theme rows can be updated; sudoku and times URIs are rejected outright.
     * The caller's selection decides which rows change, and a null selection changes all of them.
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsUpdated;
        switch(sUriMatcher.match(uri)) {
            case UNFINISHED:
                rowsUpdated = db.update("unfinished", values, selection, selectionArgs);
                break;
            case SUDOKU:
                throw new UnsupportedOperationException("Operation not supported.");
            case THEME:
                rowsUpdated = db.update("theme", values, selection, selectionArgs);
                break;
            case TIMES:
                throw new UnsupportedOperationException("Update is not allowed for this uri: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are told only when a row really changed, so an update that matches nothing
        // triggers no reload.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Inserts one row into the table for the URI and returns a URI for the result. Only times
     * returns the new row's own URI; the other tables return their table URI.
     */
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Uri returnUri;
        long _id;
        switch(sUriMatcher.match(uri)) {
            case SELECTION:
                throw new UnsupportedOperationException("Unsupported operation");
            case SETTINGS:
                throw new UnsupportedOperationException("Unsupported Operation");
            case UNFINISHED:
                _id = db.insert("unfinished", null, values);
                // db.insert returns -1 on failure; this branch also rejects a row id of 0, while
                // the other tables accept any id from 0 up.
                if (_id > 0) {
                    returnUri = UnfinishedContract.UnfinishedEntry.CONTENT_URI;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case SUDOKU:
                _id = db.insert(SudokuContract.SudokuEntry.TABLE_NAME, null, values);
                if (_id > -1) {
                    returnUri = SudokuContract.SudokuEntry.CONTENT_URI;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case THEME:
                _id = db.insert("theme", null, values);
                if (_id > -1) {
                    returnUri = ThemeEntry.CONTENT_URI;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case TIMES:
                _id = db.insert("times", null, values);
                if (_id > -1) {
                    // For example, new row id 7 gives the times URI with 7 appended, which the
                    // matcher maps to TIMES_ID for a later query.
                    returnUri = TimesEntry.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(_id)).build();
                } else {
                    throw new SQLException("Failed to insert into " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a successful insert, since each failed insert throws above; observers
        // of the request URI, not the returned one, are notified.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Deletes the rows of the URI's table that match the selection and returns how many were
     * removed.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted;

        // With a null where clause SQLiteDatabase deletes all rows but does not report how many.
        // The clause 1 also matches every row and makes the returned count real, so the notify
        // check below still fires.
        if (selection == null) {
            selection = "1";
        }

        switch(sUriMatcher.match(uri)) {
            case SELECTION:
                throw new UnsupportedOperationException("Unsupported operation.");
            case SETTINGS:
                throw new UnsupportedOperationException("Unsupported operation.");
            case UNFINISHED:
                rowsDeleted = db.delete("unfinished", selection, selectionArgs);
                break;
            case SUDOKU:
                rowsDeleted = db.delete(SudokuContract.SudokuEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case THEME:
                rowsDeleted = db.delete("theme", selection, selectionArgs);
                break;
            case TIMES:
                rowsDeleted = db.delete("times", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notifies only when rows were removed, so deleting from an empty selection causes no
        // reload.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }



    private static UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = ContentAuthority.CONTENT_AUTHORITY;

        uriMatcher.addURI(authority, "unfinished", UNFINISHED);

        uriMatcher.addURI(authority, "sudoku", SUDOKU);
        uriMatcher.addURI(authority, "theme", THEME);

        uriMatcher.addURI(authority, "times", TIMES);
        uriMatcher.addURI(authority, "times/#", TIMES_ID);
        return uriMatcher;
    }
}
