/*
 * Bundles a listener with starting width, height and position values, plus a flag for each saying
 * whether it may be changed.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

data class LayoutSettingsPromptArgs(
        var listener: LayoutSettingsPrompt.LayoutSettingsChangedListener,
        var initialWidth: Float,
        var initialHeight: Float,
        var initialPosition: Float,
        var isWidthAllowed: Boolean,
        var isHeightAllowed: Boolean,
        var isPositionAllowed: Boolean)
