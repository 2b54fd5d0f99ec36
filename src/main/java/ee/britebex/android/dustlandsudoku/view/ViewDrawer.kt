/*
 * Paints a view's content; redraw asks the optional listener for another frame and does nothing
 * when there is none.
 */
package ee.britebex.android.dustlandsudoku.view

import android.graphics.Canvas

abstract class ViewDrawer(private val redrawListener: ViewRedrawListener? = null) {
    protected fun redraw() {
        redrawListener?.redraw()
    }
    
    abstract fun draw(canvas: Canvas)
}
