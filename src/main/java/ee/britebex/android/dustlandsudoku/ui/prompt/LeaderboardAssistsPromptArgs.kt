/*
 * Holds the three assist toggle states and a callback that receives them when applied.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

data class LeaderboardAssistsPromptArgs(
    var isHighlightDigitEnabled: Boolean,
    var isRemainingDigitCountEnabled: Boolean,
    var isAutomaticPencilRemovalEnabled: Boolean,

    var onApply: (Boolean, Boolean, Boolean) -> Unit
)
