/*
 * Carries SimplePrompt's message, button labels and listener; a null negativeAction hides that
 * button.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import android.view.View

data class SimplePromptArgs(
    var text: String,
    var positiveAction: String,
    var negativeAction: String?,
    var positiveListener: View.OnClickListener?
)
