/*
 * Shared state for a view's drawer and bounds, starting with a theme built from the context.
 */
package ee.britebex.android.dustlandsudoku.view

import android.content.Context

import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable

abstract class ViewParams(val context: Context) : Themeable {
    override var theme = Theme(context)
}
