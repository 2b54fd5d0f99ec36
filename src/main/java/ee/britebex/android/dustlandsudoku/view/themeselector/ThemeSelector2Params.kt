/*
 * Shared mutable state that the drawer and the gesture handler both read: selection, expansion,
 * scroll position, theme choices and the current theme.
 */
package ee.britebex.android.dustlandsudoku.view.themeselector

import android.content.Context

import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable

class ThemeSelector2Params(private val context: Context) : Themeable {
    /**
     * Matched against themeChoice indices; a value outside that range marks no option as active.
     */
    var activeThemeIndex = 0
    @Volatile
    var isExpanded = false
    var scrollPosition = 0f

    var themeChoice: List<Theme> = listOf()
    override var theme = Theme(context)
}
