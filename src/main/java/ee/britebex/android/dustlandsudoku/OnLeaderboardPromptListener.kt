/*
 * Callback that asks an implementer to show a leaderboard prompt described by
 * LeaderboardPromptArgs.
 */
package ee.britebex.android.dustlandsudoku

import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardPromptArgs

interface OnLeaderboardPromptListener {
    fun onLeaderboardPrompt(leaderboardArgs: LeaderboardPromptArgs)
}
