/*
 * Binds the gameplay settings screen to five stored boolean settings. onCreate looks up the
 * heading, the labels and sub-labels, the five switches, a bottom spacer and the scroll view. Each
 * switch takes its starting state from loadSetting and saves every change through setSetting, and
 * both calls use the same string resource key, so a toggle persists at once with no save step. The
 * spacer is then set to a quarter of the root view's height, the list is scrolled back to the top
 * and the views are handed to addThemeables. Back navigates to the main settings screen.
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

class SettingsGameplayActivity(
	args: ActivityArgs,
	theme: Theme
) : Activity(args, theme) {
	
	/**
	 * Blank space below the last row so the final switches can scroll up from the screen's bottom
	 * edge; its height is set in setupScrollSpace.
	 */
	private lateinit var scrollSpace: Space
	
	private lateinit var heading: TextView
	
	private lateinit var boardAnimationsText: TextView
	
	private lateinit var boardAnimationsSwitch: SwitchView
	
	private lateinit var timeCounterText: TextView
	private lateinit var timeCounterSubText: TextView
	private lateinit var timeCounterSwitch: SwitchView
	
	private lateinit var showLockedText: TextView
	
	private lateinit var showLockedSubText: TextView
	
	private lateinit var showLockedSwitch: SwitchView
	
	private lateinit var doubleTapText: TextView
	private lateinit var doubleTapSwitch: SwitchView
	private lateinit var holdCellText: TextView
	private lateinit var holdCellSwitch: SwitchView
	
	private lateinit var scrollView: ScrollView
	
	override val activityLayoutId = R.layout.settings_gameplay
	
	override val isExitable = false
	
	/**
	 * The lookups must come first because every later step reads the lateinit fields, and reading
	 * one before it is assigned throws; each cast fails at runtime if an id names a view of
	 * another type.
	 */
	override fun onCreate() {
		
		scrollSpace = findViewById(R.id.gameplay_scroll_space) as Space
		
		heading = findViewById(R.id.gameplay_settings_heading) as TextView
		
		boardAnimationsText = findViewById(R.id.board_animations_text) as TextView
		boardAnimationsSwitch = findViewById(R.id.board_animations_switch) as SwitchView
		
		timeCounterText = findViewById(R.id.time_counter_text) as TextView
		timeCounterSubText = findViewById(R.id.time_counter_sub_text) as TextView
		timeCounterSwitch = findViewById(R.id.time_counter_switch) as SwitchView
		
		showLockedText = findViewById(R.id.show_locked_cells_text) as TextView
		
		showLockedSubText = findViewById(R.id.show_locked_cells_sub_text) as TextView
		
		showLockedSwitch = findViewById(R.id.show_locked_cells_switch) as SwitchView
		
		doubleTapText = findViewById(R.id.double_tap_text) as TextView
		doubleTapSwitch = findViewById(R.id.double_tap_erase_switch) as SwitchView
		holdCellText = findViewById(R.id.hold_cell_text) as TextView
		holdCellSwitch = findViewById(R.id.hold_cell_erase_switch) as SwitchView
		
		scrollView = findViewById(R.id.settings_gameplay_scrollview) as ScrollView
		
		// Load and save share one key resource per switch; if the two keys differ, the switch
		// shows one stored value but writes to another. The listener is attached after setState,
		// so the initial value never passes through it.
		with(boardAnimationsSwitch) {
			setState(getSettingsState(R.string.settings_on_board_animations))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_on_board_animations, state)
				}
			})
		}
		
		with(timeCounterSwitch) {
			setState(getSettingsState(R.string.settings_time_counter))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_time_counter, state)
				}
			})
		}
		
		with(showLockedSwitch) {
			setState(getSettingsState(R.string.settings_show_locked_cells))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_show_locked_cells, state)
				}
			})
		}
		
		with(doubleTapSwitch) {
			setState(getSettingsState(R.string.settings_double_tap_erase))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_double_tap_erase, state)
				}
			})
		}
		
		with(holdCellSwitch) {
			setState(getSettingsState(R.string.settings_hold_to_erase))
			setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
				override fun onStateChanged(state: Boolean) {
					setSettingsState(R.string.settings_hold_to_erase, state)
				}
			})
		}
		
		// Runs after the switches are set up, and reads rootView.height at that moment to size the
		// spacer.
		setupScrollSpace()
		
		// Reset scroll position
		scrollView.scrollY = 0
		
		addItsThemeables()
	}
	
	/**
	 * Back leads to the settings menu instead of leaving the app, which fits isExitable being
	 * false.
	 */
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
		// Setting the params object back on the view, not only changing its height, makes the view
		// request a new layout so the new height applies.
		scrollSpace.layoutParams = layoutParams
	}
	
	/**
	 * Passes every label, sub-label and switch to addThemeables; a view left out of this list is
	 * not passed there.
	 */
	private fun addItsThemeables() {
		addThemeables(
			heading,
			boardAnimationsText,
			boardAnimationsSwitch,
			timeCounterText,
			timeCounterSubText,
			timeCounterSwitch,
			doubleTapText,
			doubleTapSwitch,
			holdCellText,
			holdCellSwitch,
			showLockedText,
			showLockedSubText,
			showLockedSwitch
		)
	}
}
