/*
 * Click listener for a first-open dialog that stores false under the "first_open" preference key
 * with apply(), which writes asynchronously, and then dismisses the dialog.
 */
package ee.britebex.android.dustlandsudoku

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View

internal class FirstOpenDismissListener(private val activity: NativeActivity, 
                                        private val sharedPreferences: SharedPreferences, 
                                        private val dialog: Dialog): View.OnClickListener {

    override fun onClick(v: View?) {
        sharedPreferences.edit().putBoolean("first_open", false).apply()
        dialog.dismiss()
    }
}
