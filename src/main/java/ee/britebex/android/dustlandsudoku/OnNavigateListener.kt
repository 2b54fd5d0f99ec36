/*
 * Navigation callback: go to a named screen, or open a sudoku from a given PlayableSudoku state.
 */
package ee.britebex.android.dustlandsudoku

import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku

interface OnNavigateListener {
    fun onNavigate(navigatable: Navigatable)
    fun onNavigateSudoku(initialState: PlayableSudoku)
}
