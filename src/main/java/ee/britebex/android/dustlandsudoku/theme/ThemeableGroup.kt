/*
 * Keeps child Themeables in step with one theme: setting theme pushes it to every registered
 * child, and children added later are first given the current theme.
 */
package ee.britebex.android.dustlandsudoku.theme

abstract class ThemeableGroup(theme: Theme) : Themeable {

    protected var themeables: MutableList<Themeable> = ArrayList()

    override var theme = theme
        set(value) {
            field = value
            themeables.forEach { it.theme = value }
        }

    open fun addThemeables(vararg themeables: Themeable) {
        themeables.forEach {
            it.theme = this@ThemeableGroup.theme
            this@ThemeableGroup.themeables.add(it)
        }
    }

    protected fun clearThemeables() {
        themeables.clear()
    }
}
