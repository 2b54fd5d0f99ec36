/*
 * Reads and writes boolean settings named by string resource ids in a private preferences file.
 * Saves are synchronous through commit.
 */
package ee.britebex.android.dustlandsudoku.data.settings

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

fun loadSetting(settingId: Int, context: Context): Boolean {
  val prefs = context.getSettingsSharedPreferences()
  val key = context.getString(settingId)
  // A setting that has never been written reads as true, so every unset setting stays true until
  // setSetting stores false.
  return prefs.getBoolean(key, true)
}

fun setSetting(settingId: Int, value: Boolean, context: Context) {
  val prefs = context.getSettingsSharedPreferences()
  val key = context.getString(settingId)
  val editor = prefs.edit()
  editor.putBoolean(key, value)
  editor.commit()
}

private fun Context.getSettingsSharedPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.settings_file_key), Context.MODE_PRIVATE)
}
