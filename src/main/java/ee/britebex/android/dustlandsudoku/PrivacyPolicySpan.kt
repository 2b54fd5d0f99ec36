/*
 * Clickable text span that opens the web view activity with a fixed title and policy page address
 * passed as the "title" and "url" extras, and draws its text in one fixed color.
 */
package ee.britebex.android.dustlandsudoku

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.chengzipie.WebviewActivity

internal class PrivacyPolicySpan(private val activity: NativeActivity): ClickableSpan() {

    override fun onClick(widget: View?) {
        val intent = Intent(activity, WebviewActivity::class.java)
        intent.putExtra("title", "隐私政策")
        intent.putExtra("url", "http://policy.example/common/privacy_policy_cn.html")
        // This is the Android Intent overload of startActivity, not NativeActivity's private
        // startActivity(Activity).
        activity.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link styling first; only the color is then overridden.
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#2F96F1")
    }
}
