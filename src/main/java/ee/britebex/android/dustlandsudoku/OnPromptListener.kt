/*
 * Callbacks for showing prompts: simple, layout settings and leaderboard assists prompts each take
 * their own argument type, while the info prompt takes none.
 */
package ee.britebex.android.dustlandsudoku

import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardAssistsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs

interface OnPromptListener {
    fun onPrompt(simplePromptArgs: SimplePromptArgs)
    fun onLayoutSettingsPrompt(promptArgs: LayoutSettingsPromptArgs)
    fun onLeaderboardAssistsPrompt(args: LeaderboardAssistsPromptArgs)
    fun onInfoPrompt()
}
