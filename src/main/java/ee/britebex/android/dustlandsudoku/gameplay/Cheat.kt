/*
 * Counts how much of a fixed character sequence has been entered in a row and calls the listener
 * when the whole sequence arrives, then starts over.
 */
package ee.britebex.android.dustlandsudoku.gameplay

open class Cheat(
    private val cheat: String,
    private val cheatListener: () -> Unit
) {

    private var cheatCursor = 0

    fun clear() {
        cheatCursor = 0
    }

    fun insert(value: Int) {
        insert(Character.forDigit(value, 10))
    }

    fun insert(value: Char) {
        if (cheatCursor >= cheat.length) cheatCursor = 0
        // With cheat "123" and input 1,2,1,2,3, the second 1 breaks the match but restarts at 1,
        // so the final 3 fires the listener.
        if (cheat[cheatCursor] == value) {
            cheatCursor++
        } else {
            cheatCursor = 0
            if (cheat[0] == value) cheatCursor++
        }
        if (cheatCursor == cheat.length) {
            cheatListener()
            cheatCursor = 0
        }
    }


}
