/*
 * Records a shown flag for each intro under a caller-supplied string key, stored as a 1 or 0 int
 * in a dedicated preferences file. Writes use commit, so they reach disk before the setter
 * returns.
 */
package ee.britebex.android.dustlandsudoku.data.intro

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

fun hasIntroBeenShown(introKey: String, context: Context): Boolean {
  val prefs = context.getIntroSharedPreferences()
  // Any stored value other than 1 counts as not shown, and a missing key reads as 0.
  return prefs.getInt(introKey, 0) == 1
}

fun setIntroShown(introKey: String, isShown: Boolean, context: Context) {
  val prefs = context.getIntroSharedPreferences()
  val editor = prefs.edit()
  editor.putInt(introKey, if (isShown) 1 else 0)
  editor.commit()
}

private fun Context.getIntroSharedPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.shown_intros_file_key), Context.MODE_PRIVATE)
}
