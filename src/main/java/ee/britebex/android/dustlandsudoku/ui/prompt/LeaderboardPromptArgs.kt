/*
 * Groups a SudokuTimeArgs, an active id and a nullable close listener into one mutable data
 * holder.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import ee.britebex.android.dustlandsudoku.OnLeaderboardPromptClosedListener
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs

data class LeaderboardPromptArgs(
    var sudokuTimeArgs: SudokuTimeArgs,
    var activeId: Int,
    var closeListener: OnLeaderboardPromptClosedListener?
)
