/*
 * Mutable set of sizes, style and start offset for a CellAnimator.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard

data class CellAnimatorArgs(
    var maxWidth: Float,
    var highlightWidth: Float,
    var fontSize: Float,
    var style: CellAnimator.Style,
    var startOffset: Long
)
