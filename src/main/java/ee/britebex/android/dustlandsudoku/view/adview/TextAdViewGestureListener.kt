/*
 * Callbacks for taps on the ad text or on the close icon.
 */
package ee.britebex.android.dustlandsudoku.view.adview

interface TextAdViewGestureListener {
    fun onAdClicked()
    fun onCloseClicked()
}
