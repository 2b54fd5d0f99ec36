/*
 * Binds the assists settings screen, which holds three on/off switches. onCreate first looks up
 * the heading, the labels, the switches, a bottom spacer and the scroll view. Each switch then
 * shows the value loadSetting returns for its string resource key, and a listener writes every
 * toggle straight back with setSetting under that same key. After that the spacer is sized, the
 * list is scrolled to the top and the views are registered for theming. Back returns to the
 * settings menu.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.widget.ScrollView
import android.widget.Space
import ee.britebex.android.dustlandsudoku.Navigatable
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.settings.loadSetting
import ee.britebex.android.dustlandsudoku.data.settings.setSetting
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.view.switchview.SwitchView
import ee.britebex.android.dustlandsudoku.view.text.TextView

class SettingsAssistsActivity(
	args: ActivityArgs,
	theme: Theme
) : Activity(args, theme) {
	
	/**
	 * Empty spacer at the end of the list; its height comes from setupScrollSpace at runtime, not
	 * from the layout.
	 */
	private lateinit var scrollSpace: Space
	
	private lateinit var heading: TextView
	private lateinit var sameDigitText: TextView
	private lateinit var sameDigitSwitch: SwitchView
	private lateinit var digitCountText: TextView
	private lateinit var digitCountSwitch: SwitchView
	private lateinit var pencilRemovalText: TextView
	private lateinit var pencilRemovalSwitch: SwitchView
	
	private lateinit var scrollView: ScrollView
	
	override val activityLayoutId: Int =
		R.layout.settings_assists
	
	override val isExitable: Boolean = false
	
	/**
	 * Every lateinit field is assigned here before any use, so setupScrollSpace, the scroll reset
	 * and addItsThemeables must stay after the lookups; each cast fails at runtime if an id names
	 * a view of another type.
	 */
	override fun onCreate() {
		
		scrollSpace = findViewById(R.id.assists_scroll_space) as Space
		
		heading = findViewById(R.id.assists_settings_heading) as TextView
		sameDigitText = findViewById(R.id.show_same_digit_text) as TextView
		sameDigitSwitch = findViewById(R.id.show_same_digit_switch) as SwitchView
		digitCountText = findViewById(R.id.show_remaining_digits_text) as TextView
		digitCountSwitch = findViewById(R.id.show_remaining_digits_switch) as SwitchView
		pencilRemovalText = findViewById(R.id.pencil_value_removal_text) as TextView
		pencilRemovalSwitch = findViewById(R.id.pencil_value_removal_switch) as SwitchView
		
		scrollView = findViewById(R.id.settings_assists_scrollview) as ScrollView
		
		// The saved value is applied before the listener is attached, so this initial setState
		// cannot reach the listener and write the value back.
		with(sameDigitSwitch) {
			setState(getSettingsState(R.string.settings_show_same_digits))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_show_same_digits, state)
				}
			})
		}
		
		with(digitCountSwitch) {
			setState(getSettingsState(R.string.settings_show_remaining_digits))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_show_remaining_digits, state)
				}
			})
		}
		
		with(pencilRemovalSwitch) {
			setState(getSettingsState(R.string.settings_automatic_pencil_value_removal))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_automatic_pencil_value_removal, state)
				}
			})
		}
		
		setupScrollSpace()
		
		// Reset scroll position
		scrollView.scrollY = 0
		
		addItsThemeables()
	}
	
	override fun onBackPressed() {
		navigateTo(Navigatable.SETTINGS)
	}
	
	private fun getSettingsState(stateId: Int)
	= loadSetting(stateId, context)
	
	private fun setSettingsState(stateId: Int, state: Boolean) {
		setSetting(stateId, state, context)
	}
	
	private fun setupScrollSpace() {
		// Scroll space on the bottom needs to be 25% of visible space
		val height: Int = (rootView.height * 0.25).toInt()
		
		val layoutParams = scrollSpace.layoutParams
		layoutParams.height = height
		// Assigning the params back, instead of only changing the height field, makes the view
		// request a new layout with the new height.
		scrollSpace.layoutParams = layoutParams
	}
	
	fun addItsThemeables() {
		addThemeables(
			heading,
			sameDigitText,
			sameDigitSwitch,
			digitCountText,
			digitCountSwitch,
			pencilRemovalText,
			pencilRemovalSwitch
		)
	}
}
