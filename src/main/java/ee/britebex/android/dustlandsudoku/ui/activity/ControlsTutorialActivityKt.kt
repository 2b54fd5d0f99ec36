@file:JvmName("ControlsTutorialActivityKt")

package ee.britebex.android.dustlandsudoku.ui.activity

import android.content.Context

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku

/** Builds the arguments for the fixed sudoku shown in the controls tutorial. */
internal fun getSudokuActivityArgs(context: Context)
    : SudokuActivityArgs {
  // The puzzle comes from a string resource, so every tutorial run shows the same grid.
  val playableSudoku =
    PlayableSudoku.fromString(context.getString(R.string.controls_tutorial_sudoku))
  return SudokuActivityArgs(
    playableSudoku, null
  )
}
