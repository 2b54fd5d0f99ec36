/*
 * Click listener that finishes the host activity whenever a bound view is tapped.
 */
package ee.britebex.android.dustlandsudoku

import android.view.View

internal class FinishActivityListener(private val activity: NativeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
