package ee.britebex.android.dustlandsudoku

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the main looper (animations, posted work) for the given time. */
fun idle(millis: Long = 2000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts the app as the launcher does and agrees to the first-open dialog when it shows. */
fun launchApp(agree: Boolean = true): ActivityController<NativeActivity> {
    val controller = Robolectric.buildActivity(NativeActivity::class.java).setup()
    idle()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
    if (agree && dialog != null && dialog.isShowing) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
    return controller
}

fun <T : View> NativeActivity.view(id: Int): T = findViewById(id)

/** A finger down and up at (x, y) in the view's own coordinates; by default its centre. */
fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f, holdMillis: Long = 0) {
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    if (holdMillis > 0) idle(holdMillis)
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis + 10, MotionEvent.ACTION_UP, x, y, 0))
    idle(100)
}
