/*
 * Callback through which code hands an implementer an analytics event name plus its Bundle of
 * parameters.
 */
package ee.britebex.android.dustlandsudoku

import android.os.Bundle

interface OnAnalyticsListener {
    fun logAnalyticsEvent(eventName: String, params: Bundle)
}
