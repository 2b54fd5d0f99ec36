/*
 * Walks through the first start the way a user would and saves a picture of each screen. It
 * launches from the launcher intent, waits, captures the consent dialog, agrees, waits again and
 * captures the main menu. Each picture is drawn from a window's decor view into a bitmap, which is
 * why the class runs in native graphics mode.
 */
package ee.britebex.android.dustlandsudoku

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start: NativeActivity is started as the launcher intent starts it, and what shows is
 * written as PNG screenshots under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("ee.britebex.android.dustlandsudoku", NativeActivity::class.java.name)
        val activity = Robolectric.buildActivity(NativeActivity::class.java, launch).setup().get()
        // Moves the main looper two seconds ahead, so the dialog and any start-up work have
        // settled before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        screenshot(dialog.window!!.decorView, "1-consent")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        screenshot(activity.window.decorView, "2-main-menu")
    }

    private fun screenshot(view: View, name: String) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs leaves an existing folder in place, and each run overwrites the file of the same
        // name.
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
