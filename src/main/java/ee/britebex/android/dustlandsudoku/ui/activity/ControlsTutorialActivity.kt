/*
 * Tutorial screen that plays a fixed sudoku read from a string resource. The helper below parses
 * that string into SudokuActivityArgs for the SudokuActivity constructor. After the parent's
 * setup, onCreate finds the title and game view and registers the title for theming.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.content.Context
import android.view.View

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.text.TextView

class ControlsTutorialActivity(args: ActivityArgs, theme: Theme)
    : SudokuActivity(args, getSudokuActivityArgs(args.context), theme) {
  private var gameContainer: View? = null
  private lateinit var titleText: TextView

  override val activityLayoutId = R.layout.controls_tutorial

  override fun onCreate() {
    super.onCreate()
    // The cast throws an exception if the view with this id is not this TextView type.
    titleText     = findViewById(R.id.controls_tutorial_title) as TextView
    gameContainer = findViewById(R.id.game_view)
    addThemeables(titleText)
  }
}

/** Builds the arguments for the fixed sudoku shown in the controls tutorial. */
internal fun getSudokuActivityArgs(context: Context)
    : SudokuActivityArgs {
  val playableSudoku =
    PlayableSudoku.fromString(context.getString(R.string.controls_tutorial_sudoku))
  return SudokuActivityArgs(
    playableSudoku, null
  )
}
