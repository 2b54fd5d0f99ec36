/*
 * Callback an implementer receives when the leaderboard prompt has been closed.
 */
package ee.britebex.android.dustlandsudoku

interface OnLeaderboardPromptClosedListener {
    fun onLeaderboardClosed()
}
