/*
 * Tracks app launch state in its own private preferences file. It keeps a flag that becomes true
 * once the app has been opened and a count of initializations. Both are read through Context
 * extension properties that return false and 0 until something is written.
 */
package ee.britebex.android.dustlandsudoku.data.init

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

val Context.hasAppBeenOpened: Boolean
  get() {
    return getFirstInitPreferences().getBoolean(
      getString(R.string.first_init_key),
      false
    )
  }

fun Context.setAppHasBeenOpened() {
  val sharedPrefs = getFirstInitPreferences()
  val key = getString(R.string.first_init_key)
  val editor = sharedPrefs.edit()
  editor.putBoolean(key, true)
  editor.apply()
}

fun Context.increaseAppInitializedCount() {
  val sharedPrefs = getFirstInitPreferences()
  val key = getString(R.string.init_count)
  // The count is read through appInitializedCount, which returns 0 when unset, so the first call
  // stores 1.
  val newCount = appInitializedCount + 1
  val editor = sharedPrefs.edit()
  editor.putInt(key, newCount)
  editor.apply()
}

val Context.appInitializedCount: Int
  get() {
    return getFirstInitPreferences().getInt(
      getString(R.string.init_count),
      0
    )
  }

private fun Context.getFirstInitPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.first_init_file_key), Context.MODE_PRIVATE)
}
