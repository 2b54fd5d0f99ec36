/*
 * Shows an info prompt with the app logo, name, slogan, version and author, plus two buttons.
 * onCreate looks up each view by id, wires both buttons to fade the prompt out (one also navigates
 * to the controls tutorial), then registers the views for theming and fills in the version text.
 */
package ee.britebex.android.dustlandsudoku.ui.prompt

import com.chengzipie.sudoku.BuildConfig
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.theme.Themeable
import ee.britebex.android.dustlandsudoku.view.button.ButtonView
import ee.britebex.android.dustlandsudoku.view.logo.LogoView2
import ee.britebex.android.dustlandsudoku.view.text.TextView

class InfoPrompt(args: PromptArgs, theme: Theme):
  Prompt(args, theme)
{
  /**
   * Every id looked up in onCreate must exist in this layout with the cast type, or that cast
   * throws.
   */
  override val promptLayoutId = R.layout.info_prompt


  /**
   * These fields are assigned in onCreate; reading any of them earlier throws.
   */
  private lateinit var logoView:               LogoView2
  private lateinit var appNameText:            TextView
  private lateinit var appSloganText:          TextView
  private lateinit var versionText:            TextView
  private lateinit var authorText:             TextView
  private lateinit var controlsTutorialButton: ButtonView
  private lateinit var closeButton:            ButtonView

  override fun onCreate() {
    logoView               = findViewById(R.id.info_prompt_app_logo) as LogoView2
    appNameText            = findViewById(R.id.info_prompt_app_name) as TextView
    appSloganText          = findViewById(R.id.info_prompt_app_slogan) as TextView
    versionText            = findViewById(R.id.info_prompt_app_version) as TextView
    authorText             = findViewById(R.id.info_prompt_app_author) as TextView
    controlsTutorialButton = findViewById(R.id.controls_tutorial_button) as ButtonView
    closeButton            = findViewById(R.id.info_prompt_button_close) as ButtonView

    controlsTutorialButton.setOnClickListener {
      fadeOut()
      navigateTo(Navigatable.CONTROLS_TUTORIAL)
    }
    closeButton.setOnClickListener {
      fadeOut()
    }

    // Runs after the lookups because it reads every lateinit field.
    addItsThemeables()
    setupVersionNumber()
  }

  private fun addItsThemeables() {
    val themeables = arrayOf<Themeable>(
      logoView,
      appNameText,
      appSloganText,
      versionText,
      authorText,
      controlsTutorialButton,
      closeButton,
    )
    // The spread operator passes each array element as a separate vararg.
    addThemeables(*themeables)
  }

  private fun setupVersionNumber() {
    val appVersionFormatString = getString(R.string.app_version_format)
    // With a format such as "v%s" and version name "1.4", the text becomes "v1.4".
    val versionString = String.format(appVersionFormatString, BuildConfig.VERSION_NAME)
    versionText.text = versionString
  }
}
