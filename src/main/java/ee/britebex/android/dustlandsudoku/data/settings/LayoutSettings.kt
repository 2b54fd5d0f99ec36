/*
 * Exposes board width, height and bias as nullable Context properties backed by one preferences
 * file. Each property resolves a resource string to get its key and hands off to a typed helper
 * pair. The getter returns null when the key is absent, and the setter removes the key when given
 * null. A null value therefore round-trips as "nothing saved" instead of turning into a default
 * number.
 */
package ee.britebex.android.dustlandsudoku.data.settings

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

var Context.sudokuLayoutWidth: Int?
  get() {
    val key = getString(R.string.layout_settings_width)
    return getLayoutSettingsInt(key)
  }
  set(value) {
    val key = getString(R.string.layout_settings_width)
    setLayoutSettingsInt(key, value)
  }

var Context.sudokuLayoutHeight: Int?
  get() {
    val key = getString(R.string.layout_settings_height)
    return getLayoutSettingsInt(key)
  }
  set(value) {
    val key = getString(R.string.layout_settings_height)
    setLayoutSettingsInt(key, value)
  }

var Context.sudokuBoardBias: Float?
  get() {
    val key = getString(R.string.layout_settings_board_bias)
    return getLayoutSettingsFloat(key)
  }
  set(value) {
    val key = getString(R.string.layout_settings_board_bias)
    setLayoutSettingsFloat(key, value)
  }

private fun Context.getLayoutSettingsInt(key: String): Int? {
  val sharedPrefs = getLayoutSettingsSharedPreferences()
  // The contains check comes first because getInt requires a default; without it, an unset width
  // would read as 0 instead of null.
  return if (sharedPrefs.contains(key)) {
    sharedPrefs.getInt(key, 0)
  } else {
    null
  }
}

private fun Context.getLayoutSettingsFloat(key: String): Float? {
  val sharedPrefs = getLayoutSettingsSharedPreferences()
  return if (sharedPrefs.contains(key)) {
    // The 0.0f default is never returned, because this branch runs only when the key exists.
    sharedPrefs.getFloat(key, 0.0f)
  } else {
    null
  }
}

private fun Context.setLayoutSettingsInt(key: String, value: Int?) {
  val editor = getLayoutSettingsSharedPreferences().edit()
  if (value != null) {
    editor.putInt(key, value)
  } else {
    // Storing null deletes the key, so the next read returns null; for example, setting
    // sudokuLayoutHeight = null clears any saved height.
    editor.remove(key)
  }
  editor.apply()
}

private fun Context.setLayoutSettingsFloat(key: String, value: Float?) {
  val editor = getLayoutSettingsSharedPreferences().edit()
  if (value != null) {
    editor.putFloat(key, value)
  } else {
    editor.remove(key)
  }
  editor.apply()
}

/**
 * Width, height and bias share this file.
 */
private fun Context.getLayoutSettingsSharedPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.layout_settings_file_key), Context.MODE_PRIVATE)
}
