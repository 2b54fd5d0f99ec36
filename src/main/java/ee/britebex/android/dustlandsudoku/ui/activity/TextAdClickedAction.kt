/*
 * Handles a tap on a text ad: it logs the tap, marks the ad as interacted with, runs its onTap
 * action and hides the ad view one second later.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.os.Handler

import ee.britebex.android.dustlandsudoku.data.ad.TextAd

internal class TextAdClickedAction(private val activity: MainMenuActivity,
                                   private val textAd: TextAd
) : () -> Unit {
    override fun invoke() {
        activity.logTextAdClicked(textAd)
        textAd.hasBeenInteractedWith = true
        textAd.onTap()
        Handler().postDelayed({ activity.hideTextAd() }, 1000)
    }
}
