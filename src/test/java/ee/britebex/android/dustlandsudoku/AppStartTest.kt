package ee.britebex.android.dustlandsudoku

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsToMainMenu() {
        val controller = Robolectric.buildActivity(NativeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_start_game_button).visibility)
    }
}
