/*
 * Handles closing a text ad: it logs the close, marks the ad as interacted with and hides the ad
 * view at once, with no delay.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import ee.britebex.android.dustlandsudoku.data.ad.TextAd

internal class TextAdClosedAction(private val activity: MainMenuActivity,
                                  private val textAd: TextAd
) : () -> Unit {
    override fun invoke() {
        activity.logTextAdClosed(textAd)
        textAd.hasBeenInteractedWith = true
        activity.hideTextAd()
    }
}
