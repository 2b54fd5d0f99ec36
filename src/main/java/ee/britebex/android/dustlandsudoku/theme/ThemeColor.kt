/*
 * Names the slots of a theme's color array: each constant is an index for Theme.getColor, and
 * Theme loads slot i from position i + 2 of its resource array.
 */
package ee.britebex.android.dustlandsudoku.theme

object ThemeColor {
    const val FONT_PRIMARY = 0
    const val FONT_SECONDARY = 1
    const val FONT_BOARD = 2
    const val FONT_ACTIVE = 3
    const val FONT_SELECTION = 4
    const val FONT_LOCKED = 5
    const val FONT_ILLEGAL = 6
    const val FONT_SAME_DIGIT = 7
    const val BORDER_IDLE = 8
    const val HIGHLIGHT_ILLEGAL = 9
    const val HIGHLIGHT_ACTIVE = 10
    const val HIGHLIGHT_LOCKED = 11
    const val HIGHLIGHT_SELECTION = 12
    const val HIGHLIGHT_SAME_DIGIT = 13
    const val LINE_FAT = 14
    const val LINE_NARROW = 15
    const val STATUS_BAR = 16
    const val BACKGROUND = 17

    /**
     * Theme sizes every color array with COUNT, so it must stay one above the highest index.
     */
    const val COUNT = 18
}
