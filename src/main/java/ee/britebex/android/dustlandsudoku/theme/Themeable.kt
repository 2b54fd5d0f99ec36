package ee.britebex.android.dustlandsudoku.theme

/**
 * A component whose colors come from a Theme, so assigning it should apply the new colors.
 */
interface Themeable {

    /**
     * Returns the theme.
     * @return Returns the theme.
     */
    /**
     * Sets the theme which colors will be used for the component.
     * @param theme The theme.
     */
    var theme: Theme
}
