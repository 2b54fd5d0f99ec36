/*
 * Implemented by whatever can draw itself again when asked through redraw().
 */
package ee.britebex.android.dustlandsudoku.view

interface ViewRedrawListener {
    fun redraw()
}
