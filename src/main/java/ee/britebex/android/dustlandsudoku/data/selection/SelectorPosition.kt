/*
 * Saves and restores selector positions in a separate preferences file, using a string resource id
 * as the key. An unseen selector loads position 0, and saves block until commit finishes.
 */
package ee.britebex.android.dustlandsudoku.data.selection

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

fun loadSelectorPosition(selectorId: Int, context: Context): Int {
  val prefs = context.getSelectorSharedPreferences()
  // selectorId must be a string resource id, because getString throws when the resource is not
  // found.
  val key = context.getString(selectorId)
  return prefs.getInt(key, 0)
}

fun saveSelectorPosition(selectorId: Int, position: Int, context: Context) {
  val prefs = context.getSelectorSharedPreferences()
  val key = context.getString(selectorId)
  val editor = prefs.edit()
  editor.putInt(key, position)
  editor.commit()
}

private fun Context.getSelectorSharedPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.selector_file_key), Context.MODE_PRIVATE)
}
