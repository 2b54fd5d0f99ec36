/*
 * Lists the destinations a navigation request can name, one constant per screen.
 */
package ee.britebex.android.dustlandsudoku

enum class Navigatable {
    MAIN_MENU, SUDOKU, SETTINGS, SETTINGS_CONTROLS, SETTINGS_GAMEPLAY, SETTINGS_LAYOUT, LEADERBOARD, CONTROLS_TUTORIAL, SHOP
}
