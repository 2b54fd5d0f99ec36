package ee.britebex.android.dustlandsudoku.data.ad

/**
 * A text ad on the main menu: what a tap on it does, and how often it has been shown.
 */
class TextAd(val id: String, private val tapAction: () -> Unit) {
    var shownCount = 0
        private set
    var hasBeenInteractedWith = false

    fun increaseShownCount() {
        shownCount++
    }

    fun onTap() = tapAction()
}
