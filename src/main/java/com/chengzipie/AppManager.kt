package com.chengzipie

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

import ee.britebex.android.dustlandsudoku.FinishActivityListener
import ee.britebex.android.dustlandsudoku.FirstOpenDismissListener
import ee.britebex.android.dustlandsudoku.NativeActivity
import ee.britebex.android.dustlandsudoku.PrivacyPolicySpan
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.UserPolicySpan
import ee.britebex.android.dustlandsudoku.data.themeselection.saveThemeName
import ee.britebex.android.dustlandsudoku.gameplay.GameController
import ee.britebex.android.dustlandsudoku.gameplay.ValidateOnClickListener
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.theme.Theme

/**
 * The app's hooks into the host activity: the first-open consent dialog, leaving the app, applying
 * a chosen theme and validating a game.
 *
 * startNewGame, resumeGame, rateGame and showAdAfterGameFinish are stand-ins for the maker's
 * ad/statistics hooks: there is no ad network here, so they do nothing.
 */
class AppManager private constructor() {

    companion object {
        private const val FIRST_OPEN_KEY = "first_open"

        private val instance = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = instance
    }

    /**
     * Runs on every onCreate of the host. Until the user has agreed, it shows the consent dialog.
     */
    fun setup(activity: NativeActivity) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        if (sharedPreferences.getBoolean(FIRST_OPEN_KEY, true)) {
            showConsentDialog(activity)
        }
    }

    /**
     * Finishing the one host activity closes every screen and so leaves the app.
     */
    fun onBackPressed(activity: NativeActivity) {
        activity.finish()
    }

    fun onThemeSelected(activity: NativeActivity, theme: Theme) {
        activity.targetTheme = theme
        activity.onThemeChanged(theme)
        activity.saveThemeName(theme.name)
        activity.logThemeChanged(theme.name)
    }

    fun handleGameValidate(controller: GameController, context: Context) {
        ValidateOnClickListener(controller).onClick(null)
    }

    // Stand-in: no ad network or statistics here.
    fun startNewGame(activity: Activity, difficulty: SudokuDifficulty) {
    }

    // Stand-in: no ad network or statistics here.
    fun resumeGame(activity: Activity, difficulty: SudokuDifficulty) {
    }

    // Stand-in: no ad network or statistics here.
    fun rateGame(activity: Activity) {
    }

    // Stand-in: no ad network or statistics here.
    fun showAdAfterGameFinish(activity: Activity, controller: GameController) {
    }

    /**
     * The links in the message open the two documents. The buttons get their listeners after
     * show(), because FirstOpenDismissListener needs the dialog itself.
     */
    private fun showConsentDialog(activity: NativeActivity) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val message = SpannableString(activity.getString(R.string.consent_message))
        setLinkSpan(message, activity.getString(R.string.consent_user_agreement),
                UserPolicySpan(activity))
        setLinkSpan(message, activity.getString(R.string.consent_privacy_policy),
                PrivacyPolicySpan(activity))

        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(message)
                .setPositiveButton(R.string.consent_agree, null)
                .setNegativeButton(R.string.consent_disagree, null)
                .setCancelable(false)
                .create()
        dialog.show()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(FirstOpenDismissListener(activity, sharedPreferences, dialog))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(FinishActivityListener(activity))
        dialog.findViewById<TextView>(android.R.id.message).movementMethod =
                LinkMovementMethod.getInstance()
    }

    private fun setLinkSpan(message: SpannableString, linkText: String, span: Any) {
        val start = message.indexOf(linkText)
        message.setSpan(span, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
