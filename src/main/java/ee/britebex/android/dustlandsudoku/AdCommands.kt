/*
 * Loads an ad, tells whether one is loaded, and shows it.
 */
package ee.britebex.android.dustlandsudoku

import com.chengzipie.AdListener

interface AdCommands {
    fun loadAd()
    fun isAdLoaded(): Boolean
    fun showAd(listener: AdListener): Boolean
}
