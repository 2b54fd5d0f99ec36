package ee.britebex.android.dustlandsudoku.theme

import android.content.Context
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.utils.areAmoledThemesBought

/**
 * Returns all themes, boughts and default ones.
 * @return Returns a list of themes.
 */
fun getAllThemes(context: Context): List<Theme> {
    // Each call builds new Theme objects from resources, with the default themes first and the
    // AMOLED themes after them.
    val themes = getDefaultThemes(context).toMutableList()
    themes.addAll(getAmoledThemes(context))
    return themes
}

/**
 * Returns all the user's themes, bought and default ones.
 * @return Returns a list of themes.
 */
fun getAllowedThemes(
        context: Context,
        billingService: BillingService
): List<Theme> {
    val themes = getDefaultThemes(context).toMutableList()
    // AMOLED themes are included only when the billing service reports them as bought; otherwise
    // only the defaults are returned.
    if (areAmoledThemesBought(billingService)) {
        themes.addAll(getAmoledThemes(context))
    }
    return themes
}

/**
 * Returns the list of default themes.
 * @param context The context.
 * @return Returns the list of default themes.
 */
private fun getDefaultThemes(context: Context) = listOf(
        Theme(context, R.array.diletto),
        Theme(context, R.array.aurum),
        Theme(context, R.array.ambra),
        Theme(context, R.array.nennau),
        Theme(context, R.array.rossa),
        Theme(context, R.array.alpine),
        Theme(context, R.array.kawa),
        Theme(context, R.array.monokai),
        Theme(context, R.array.laurel)
)

/**
 * Returns the list of AMOLED themes.
 * @param context The context.
 * @return Returns the list of AMOLED themes.
 */
private fun getAmoledThemes(context: Context) = listOf(
        Theme(context, R.array.amoled),
        Theme(context, R.array.red_amoled),
        Theme(context, R.array.pink_amoled),
        Theme(context, R.array.purple_amoled),
        Theme(context, R.array.blue_amoled),
        Theme(context, R.array.cyan_amoled),
        Theme(context, R.array.green_amoled),
        Theme(context, R.array.lime_amoled),
        Theme(context, R.array.yellow_amoled),
        Theme(context, R.array.orange_amoled)
)
