/*
 * Persists ad bookkeeping in one private SharedPreferences file: when an ad was last shown, how
 * many have been shown, whether one was skipped, and whether one was shown before a game. Each
 * reader falls back to a default when its key is absent, and most of those defaults come from
 * resources. Each writer edits one key and saves it with apply. That updates the in-memory copy at
 * once and writes to disk later, so a read right after a write already sees the new value.
 */
package ee.britebex.android.dustlandsudoku.data.ad

import android.content.Context
import android.content.SharedPreferences

import ee.britebex.android.dustlandsudoku.R

// In milliseconds, 60000 milliseconds = 1 minute
private const val MILLISECONDS_IN_MINUTE = 1000 * 60L

/**
 * Returns the stored timestamp, or the integer resource default widened to Long when nothing has
 * been saved yet.
 */
fun getAdLastShownTimestamp(context: Context): Long {
  val sharedPrefs = context.getAdSharedPreferences()

  return sharedPrefs.getLong(
    context.getString(R.string.ad_last_shown),
    context.resources.getInteger(R.integer.ad_last_shown_default).toLong()
  )
}

fun updateAdLastShownTimestamp(context: Context) {
  // Stamps the current wall-clock time, in milliseconds since the epoch, through the overload
  // below, so both share the same key and file.
  updateAdLastShownTimestamp(System.currentTimeMillis(), context)
}

/**
 * Takes any caller-supplied value as the timestamp, for example a past or future time, and stores
 * it unchanged.
 */
fun updateAdLastShownTimestamp(timestamp: Long, context: Context) {
  val sharedPrefs = context.getAdSharedPreferences()

  val editor = sharedPrefs.edit()
  editor.putLong(
    context.getString(R.string.ad_last_shown),
    timestamp
  )
  editor.apply()
}

fun isTimeToShowAd(context: Context?): Boolean {
  return false
}

fun getAdShownCount(context: Context): Int {
  val sharedPrefs = context.getAdSharedPreferences()

  return sharedPrefs.getInt(
    context.getString(R.string.ad_shown_count),
    context.resources.getInteger(R.integer.ad_shown_count_default)
  )
}

fun increaseAdShownCount(context: Context) {
  val sharedPrefs = context.getAdSharedPreferences()
  val key = context.getString(R.string.ad_shown_count)

  // An absent count starts from the resource default, so the first call stores default + 1; with a
  // default of 0 it stores 1.
  val currentCount = sharedPrefs.getInt(
    key,
    context.resources.getInteger(R.integer.ad_shown_count_default)
  )
  val editor = sharedPrefs.edit()
  editor.putInt(
    key,
    currentCount + 1
  )
  editor.apply()
}

fun isAdSkipped(context: Context): Boolean {
  val sharedPrefs = context.getAdSharedPreferences()

  return sharedPrefs.getBoolean(
    context.getString(R.string.ad_is_skipped),
    context.resources.getBoolean(R.bool.ad_is_skipped_default)
  )
}

fun setAdSkipped(isSkipped: Boolean, context: Context) {
  val editor = context.getAdSharedPreferences().edit()

  editor.putBoolean(
    context.getString(R.string.ad_is_skipped),
    isSkipped
  )
  editor.apply()
}

fun setAdShownBeforeGame(isAdShownBeforeGame: Boolean, context: Context) {
  val editor = context.getAdSharedPreferences().edit()

  editor.putBoolean(
    context.getString(R.string.ad_shown_before_game),
    isAdShownBeforeGame
  )
  editor.apply()
}

/**
 * Unlike the other readers, this fallback is a literal false rather than a resource value.
 */
fun wasAdShownBeforeGame(context: Context): Boolean {
  val sharedPrefs = context.getAdSharedPreferences()

  return sharedPrefs.getBoolean(
    context.getString(R.string.ad_shown_before_game),
    false
  )
}

/**
 * Every ad value shares this one file.
 */
private fun Context.getAdSharedPreferences(): SharedPreferences {
  return getSharedPreferences(getString(R.string.ad_data_file_key), Context.MODE_PRIVATE)
}
