package ee.britebex.android.dustlandsudoku.theme

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import java.util.Arrays

/**
 * Holds one color per ThemeColor index, plus the id and name read from a theme resource array.
 */
class Theme(private val context: Context) {
    var id = -1
        private set
    var name = "Unknown"
        private set
    var isMerged = false
        private set

    private var colors = IntArray(ThemeColor.COUNT)

    constructor(context: Context, themeResourceId: Int) : this(context) {
        // Expected array layout is id at index 0, name at index 1, then one color per ThemeColor
        // index from index 2 on.
        val xmlValues = context.resources.obtainTypedArray(themeResourceId)
        id = getIdFromXmlValues(xmlValues)
        name = getNameFromXmlValues(xmlValues)
        colors = getColorsFromXmlValues(xmlValues)
        xmlValues.recycle()
    }

    /**
     * Only the colors are compared, so two themes with different ids or names but the same colors
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Theme) return false
        return Arrays.equals(colors, other.colors)
    }

    override fun hashCode(): Int = Arrays.hashCode(colors)

    /**
     * Returns a color by color index.
     */
    fun getColor(colorIndex: Int): Int = colors[colorIndex]

    /**
     * Returns a new theme resulting from merging two themes colors according
     * to the weight.
     *
     * @param theme The theme from which the colors must be merged.
     * @param weight The weight by which the two themes will be merged.
     * @return Returns a new theme resulting from merging
     */
    fun merge(theme: Theme, weight: Float) = Theme(context).apply {
        name = this@Theme.name
        id = this@Theme.id
        colors = IntArray(ThemeColor.COUNT)
        // Weights at or below 0.001 still blend colors but leave the result marked as not merged.
        isMerged = weight > 0.001
        repeat(colors.size) {
            colors[it] = mergeColors(this@Theme.colors[it], theme.colors[it], weight)
        }
    }

    fun copyOf() = Theme(context).apply {
        id = this@Theme.id
        // The copy gets its own array, so it never shares color storage with this theme.
        colors = Arrays.copyOf(this@Theme.colors, this@Theme.colors.size)
        isMerged = this@Theme.isMerged
        name = this@Theme.name
    }

    /**
     * A missing id entry yields -1 and a missing name yields an empty string.
     */
    private fun getIdFromXmlValues(xmlValues: TypedArray) = xmlValues.getInt(0, -1)

    private fun getNameFromXmlValues(xmlValues: TypedArray) = xmlValues.getString(1).orEmpty()

    private fun getColorsFromXmlValues(xmlValues: TypedArray): IntArray {
        val colors = IntArray(ThemeColor.COUNT)
        repeat(colors.size) {
            // Offset 2 skips the id and name entries; a missing color entry becomes 0.
            colors[it] = xmlValues.getColor(it + 2, 0)
        }
        return colors
    }

    /**
     * Returns a color merged from two color by weight.
     * See the mergeColorFragments function for more info about the merge.
     *
     * @param color1 The first color to merge.
     * @param color2 The seconds color to merge.
     * @param percentage The weight to merge.
     * @return Returns the merged color.
     */
    private fun mergeColors(color1: Int, color2: Int, percentage: Float) = Color.rgb(
            mergeColorFragments(Color.red(color1), Color.red(color2), percentage),
            mergeColorFragments(Color.green(color1), Color.green(color2), percentage),
            mergeColorFragments(Color.blue(color1), Color.blue(color2), percentage)
    )

    /**
     * Returns a fragment color by weight, merged from two colors.
     * If weight is 0.6f (60%), the result will have 60% of color#2 and 40% of color#1.
     *
     * @param colorFragment1 Color (RGB) part of the first color.
     * @param colorFragment2 Color (RGB) part of the second color.
     * @param percentage The weight of the merge.
     * @return Returns the fragment color.
     */
    private fun mergeColorFragments(colorFragment1: Int, colorFragment2: Int, percentage: Float) =
            Math.round((colorFragment2 * percentage) + (colorFragment1 * (1 - percentage)))

}
