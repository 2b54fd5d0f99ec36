/*
 * Bundles the puzzle that a sudoku screen starts with and an optional listener for leaderboard
 * prompts.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import ee.britebex.android.dustlandsudoku.OnLeaderboardPromptListener
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku

data class SudokuActivityArgs(
    var initialSudoku: PlayableSudoku,
    var onLeaderboardPromptListener: OnLeaderboardPromptListener?
)
