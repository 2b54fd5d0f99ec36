/*
 * Runnable bound to the host activity and an ad listener; its run body is empty.
 */
package ee.britebex.android.dustlandsudoku

import com.chengzipie.AdListener

internal class ShowAdRunnable(private val activity: NativeActivity, 
                              private val adListener: AdListener) : Runnable {

    override fun run() {

    }
}
