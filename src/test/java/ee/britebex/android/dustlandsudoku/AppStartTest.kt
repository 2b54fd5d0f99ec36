/*
 * Robolectric tests of how the app starts: the main menu in the first theme, the first-open
 * consent dialog with its two links and two buttons, and back leaving the app. Each test builds
 * NativeActivity and drives the dialog and views on the main looper. The consent answer persists
 * within a test, so a second launch shows whether the first one stored agreement.
 */
package ee.britebex.android.dustlandsudoku

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.chengzipie.WebviewActivity
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.theme.getAllThemes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsToMainMenuInDefaultTheme() {
        val activity = launchApp().get()

        for (id in listOf(R.id.difficulty_selector, R.id.main_start_game_button, R.id.settings_button)) {
            assertEquals(View.VISIBLE, activity.view<View>(id).visibility)
        }
        // The first theme in the list is the one the main menu must show by default.
        val diletto = getAllThemes(activity)[0]
        // The root's background must be a plain ColorDrawable, so its colour can be compared with
        // the theme colour directly.
        val background = (activity.view<View>(R.id.activity_native).background as ColorDrawable).color
        assertEquals(diletto.getColor(ThemeColor.BACKGROUND), background)
    }

    @Test
    fun consentIsAskedOnFirstOpenOnly() {
        val first = Robolectric.buildActivity(NativeActivity::class.java).setup().get()
        // Runs pending work first, so the dialog exists before it is looked up.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        // Each link opens its document in WebviewActivity.
        val message = dialog.findViewById<TextView>(android.R.id.message)
        // The two document links are found as ClickableSpan, and exactly two must be set on the
        // message.
        val links = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        for (link in links) {
            link.onClick(message)
            // Each click must start one activity. nextStartedActivity takes that start off the
            // queue, so each link's start is checked on its own.
            val opened = shadowOf(first).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, opened.component!!.className)
            assertTrue(opened.getStringExtra("url")!!.startsWith("http://"))
        }

        // Agreeing must dismiss the dialog without finishing the host.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(first.isFinishing)

        // The count of shown dialogs must stay the same over a second launch, which proves no new
        // consent dialog appears once agreement is stored.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(NativeActivity::class.java).setup()
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun disagreeingClosesTheApp() {
        // agree = false leaves the consent dialog open, so its negative button can be pressed.
        val activity = launchApp(agree = false).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(activity.isFinishing)

        // Not agreed, so the next start asks again.
        val shown = ShadowDialog.getShownDialogs().size
        // Disagreeing stored nothing, so this launch must show the dialog again and the count
        // grows by one.
        launchApp(agree = false)
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun backOnMainMenuClosesTheApp() {
        val activity = launchApp().get()
        // Back on the main menu must finish the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
