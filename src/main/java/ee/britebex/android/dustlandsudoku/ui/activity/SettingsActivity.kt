/*
 * Settings menu screen. Three buttons navigate to the controls, gameplay and layout settings
 * screens, and two open the user agreement and privacy policy in WebviewActivity. All six views it
 * looks up are registered for theming, and Back returns to the main menu.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.content.Intent

import com.chengzipie.WebviewActivity

import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class SettingsActivity(args: ActivityArgs, theme: Theme) : Activity(args, theme) {
  override val activityLayoutId = R.layout.settings

  private var settingsAssists: ButtonView? = null
  private var settingsGameplay: ButtonView? = null
  private var settingsLayout: ButtonView? = null
  private var title: TextView? = null

  override fun onCreate() {
    val title = findViewById(R.id.settings_title)
    val settingsControlsButton = findViewById(R.id.settings_controls_button)
    val settingsGameplayButton = findViewById(R.id.settings_gameplay_button)
    val settingsSudokuLayout = findViewById(R.id.settings_sudoku_layout)
    // These two ids come from the com.chengzipie.sudoku resource package, not the app's own R.
    val settingsUserXieyi = findViewById(com.chengzipie.sudoku.R.id.settings_cz_user)
    val settingsPrivacyXieyi = findViewById(com.chengzipie.sudoku.R.id.settings_cz_privacy)
    // Each !! throws a NullPointerException if the inflated layout has no view with that id.
    settingsControlsButton!!.setOnClickListener { navigateTo(Navigatable.SETTINGS_CONTROLS) }
    settingsGameplayButton!!.setOnClickListener { navigateTo(
        Navigatable.SETTINGS_GAMEPLAY
    ) }
    settingsSudokuLayout!!.setOnClickListener { navigateTo(Navigatable.SETTINGS_LAYOUT) }

    // Opens the user agreement in a web view
    settingsUserXieyi!!.setOnClickListener {
      // The title and url extras are the keys WebviewActivity is given for the page, and the
      // screen's Android context starts it.
      val intent = Intent(context, WebviewActivity::class.java)
      intent.putExtra("title", "用户协议")
      intent.putExtra("url", "http://data.policy-host.example/common/user_policy_cn.html")
      context.startActivity(intent)
    }

    // Opens the privacy policy in a web view
    settingsPrivacyXieyi!!.setOnClickListener {
      val intent = Intent(context, WebviewActivity::class.java)
      intent.putExtra("title", "隐私政策")
      intent.putExtra("url", "http://data.policy-host.example/common/privacy_policy_cn.html")
      context.startActivity(intent)
    }

    // Each cast throws a ClassCastException if that view does not implement Themeable.
    addThemeables(title as Themeable, settingsControlsButton as Themeable, settingsGameplayButton as Themeable,
        settingsSudokuLayout as Themeable, settingsUserXieyi as Themeable, settingsPrivacyXieyi as Themeable)
  }

  override val isExitable: Boolean
    get() = false

  /**
   * Back navigates to the main menu instead of leaving, and isExitable above is false as well.
   */
  override fun onBackPressed() {
    navigateTo(Navigatable.MAIN_MENU)
  }
}
