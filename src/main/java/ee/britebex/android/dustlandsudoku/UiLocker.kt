/*
 * Lets callers block user interaction and later allow it again through an implementer.
 */
package ee.britebex.android.dustlandsudoku

interface UiLocker {
    fun lockUi()

    fun unlockUi()
}
