/*
 * Stores the chosen theme's name in a private SharedPreferences file and turns it back into a
 * Theme. savedTheme reads the name through savedThemeName and matches it against getAllThemes by
 * name. saveThemeName writes the same key that savedThemeName reads.
 */
package ee.britebex.android.dustlandsudoku.data.themeselection

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.getAllThemes

val Context.savedTheme: Theme
    get() {
        val themeName = savedThemeName
        val allThemes = getAllThemes(this)
        allThemes.forEach{
            if (themeName == it.name) {
                return it
            }
        }
        // No theme matched the stored or default name, so the first theme is the fallback; this
        // needs getAllThemes to return at least one theme.
        return allThemes[0]
    }

val Context.savedThemeName: String
    get() {
        val defaultThemeName = getString(R.string.default_theme_name)
        return getThemeNameSharedPreferences()
            .getString(getString(R.string.theme_name_key), defaultThemeName) ?: defaultThemeName
    }

fun Context.saveThemeName(name: String) {
    // apply writes to disk in the background, but a following savedThemeName read already sees the
    // new name.
    getThemeNameSharedPreferences()
        .edit()
        .putString(getString(R.string.theme_name_key), name)
        .apply()
}

private fun Context.getThemeNameSharedPreferences(): SharedPreferences {
    return getSharedPreferences(getString(R.string.theme_name_file_key),Context.MODE_PRIVATE)
}
