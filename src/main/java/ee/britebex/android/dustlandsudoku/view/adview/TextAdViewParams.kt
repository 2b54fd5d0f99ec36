/*
 * Text and paint shared by the bounds and the drawer; setParams replaces the default text with the
 * layout attribute.
 */
package ee.britebex.android.dustlandsudoku.view.adview

import android.content.Context
import android.graphics.Paint

import ee.britebex.android.dustlandsudoku.view.ViewParams

class TextAdViewParams(context: Context) : ViewParams(context) {
    var text: String = "AdView"
    var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
}
