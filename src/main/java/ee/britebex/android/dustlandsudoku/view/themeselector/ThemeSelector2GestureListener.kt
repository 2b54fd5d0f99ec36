/*
 * Callbacks through which ThemeSelector2Gestures reports the touches it accepts.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

interface ThemeSelector2GestureListener {
    fun onDown()
    fun onThemeTapped(index: Int)
    fun onIconTapped()
    fun onFling(velocity: Float)
    fun onScroll(distance: Float)
    fun onUp()
}
