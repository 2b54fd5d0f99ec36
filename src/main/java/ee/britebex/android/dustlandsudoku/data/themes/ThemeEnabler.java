/*
 * Records, per theme id, whether that theme may be shown, as an allowed flag in rows reached
 * through the content resolver at the theme URI. removeDisabled is the entry point that filters a
 * theme list, and it also creates a row, allowed by default, for any id it has not seen before.
 * enable and disable only rewrite rows that already exist, and isEnabled fails for an id with no
 * row. So removeDisabled must have seen an id before the other public methods act on it. Each
 * check is its own query, so filtering costs up to two queries per theme.
 */
package ee.britebex.android.dustlandsudoku.data.themes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ee.britebex.android.dustlandsudoku.theme.Theme;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ThemeEnabler {
    private static final Uri sUri = ThemeEntry.CONTENT_URI;

    /**
     * Builds a new list in the input order and leaves the input list unchanged. For example, with
     * theme 1 stored as allowed 0 and theme 2 having no row, the result is [2] and a row with
     * allowed 1 is inserted for 2.
     */
    public static List<Theme> removeDisabled(List<Theme> themes, Context context) {
        List<Theme> filteredList = new ArrayList<>();
        for (Theme theme : themes) {
            int id = theme.getId();
            if (doesThemeExist(id, context)) {
                if (isThemeAllowed(id, context)) {
                    filteredList.add(theme);
                }
            } else {
                addThemeToDatabase(id, context);
                filteredList.add(theme);
            }
        }
        return filteredList;
    }

    /**
     * Update with a selection on _ID: if no row has this id, nothing is changed and no row is
     * inserted.
     */
    public static void enable(int id, Context context) {
        ContentValues contentValues = createValuesForAllowedTheme(id);
        context.getContentResolver().update(sUri, contentValues, ThemeEntry._ID + " = ?", new String[]{String.valueOf(id)});
    }

    public static void disable(int id, Context context) {
        ContentValues contentValues = createValuesForForbiddenTheme(id);
        context.getContentResolver().update(sUri, contentValues, ThemeEntry._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Unlike removeDisabled, an unknown id is not given a default here and is reported by throwing
     * instead.
     */
    public static boolean isEnabled(int id, Context context) {
        if (doesThemeExist(id, context)) {
            return isThemeAllowed(id, context);
        } else {
            throw new InvalidParameterException("Theme with id " + id + " is not present.");
        }
    }

    /**
     * The row exists exactly when the cursor can move to a first result. The cursor is closed
     * before returning the flag.
     */
    private static boolean doesThemeExist(int id, Context context) {
        Cursor cursor = context.getContentResolver().query(sUri, null,
                ThemeEntry._ID + " = ?",
                new String[]{String.valueOf(id)}, null);
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    /**
     * Only the allowed column is projected, so column 0 is that flag, and any nonzero value counts
     * as allowed.
     */
    private static boolean isThemeAllowed(int id, Context context) {
        Cursor cursor = context.getContentResolver().query(sUri,
                new String[]{ThemeEntry.COLUMN_ALLOWED},
                ThemeEntry._ID + " = ?",
                new String[]{String.valueOf(id)}, null);
        if (!cursor.moveToFirst())
            return false; // This should not happen.
        int allowed = cursor.getInt(0);
        cursor.close();
        return allowed != 0;
    }

    private static void addThemeToDatabase(int id, Context context) {
        ContentValues values = createValuesForAllowedTheme(id);
        context.getContentResolver().insert(sUri, values);
    }

    /**
     * _ID is put into the values, so an insert uses the theme id itself as the row key.
     */
    private static ContentValues createValuesForAllowedTheme(int id) {
        ContentValues values = new ContentValues();
        values.put(ThemeEntry._ID, id);
        values.put(ThemeEntry.COLUMN_ALLOWED, 1);
        return values;
    }

    /**
     * Same shape as the allowed values but with the flag 0. Used only for updates here.
     */
    private static ContentValues createValuesForForbiddenTheme(int id) {
        ContentValues values = new ContentValues();
        values.put(ThemeEntry._ID, id);
        values.put(ThemeEntry.COLUMN_ALLOWED, 0);
        return values;
    }
}
