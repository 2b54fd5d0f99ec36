/*
 * Content rectangle that is filled in during measuring; a null required size means the view fills
 * the space it is offered.
 */
package ee.britebex.android.dustlandsudoku.view

import android.graphics.RectF

abstract class ViewBounds : RectF() {
    open val requiredWidth: Float? = null
    open val requiredHeight: Float? = null
}
