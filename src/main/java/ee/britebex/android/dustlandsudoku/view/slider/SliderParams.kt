package ee.britebex.android.dustlandsudoku.view.slider

import android.content.Context
import ee.britebex.android.dustlandsudoku.view.ViewParams

/**
 * The slider's value runs from 0 to 1.
 */
class SliderParams(context: Context) : ViewParams(context) {
    var value = 0f
}
