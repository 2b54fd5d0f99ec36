package ee.britebex.android.dustlandsudoku.view.switchview;

import android.content.Context;
import android.graphics.Paint;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.view.Utils;

/**
 * Holds the paints for SwitchView. All three text paints share one typeface and size, and they
 * differ only in color.
 */
class Paints {

   // Constants
   private static final float TEXT_BUTTON_RATIO = 0.25f;
   private static final float BORDER_WIDTH_DP = 1.0f;

   // Paints
   public Paint inactiveBorder;
   public Paint activeHighlight;
   public Paint disabledHighlight;
   public Paint inactiveText, activeText, disabledText;

   /**
    * Initializes the paints with the given theme
    *
    * @param theme   The theme to initialize paints with
    * @param context A context
    * @param size    The size of the view (for text sizes and stroke widths)
    *
    * @return A Paints object with correctly initialized paints
    */
   public static Paints initialize(final Theme theme, final Context context, final float size) {

      final Paints paints = new Paints();

      paints.inactiveBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
      paints.inactiveBorder.setStyle(Paint.Style.STROKE);
      paints.inactiveBorder.setStrokeWidth(Utils.dpToPx(BORDER_WIDTH_DP, context));

      paints.activeHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
      paints.disabledHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);

      paints.inactiveText = new Paint(Paint.ANTI_ALIAS_FLAG);
      paints.inactiveText.setTypeface(Utils.getTypeface(context));
      // Text size is a quarter of the view size. For example, a size of 200 px gives 50 px text.
      paints.inactiveText.setTextSize(size * TEXT_BUTTON_RATIO);
      // These are copies of inactiveText, so they get its typeface and size. Their colors are set
      // afterwards by setColors.
      paints.activeText = new Paint(paints.inactiveText);
      paints.disabledText = new Paint(paints.inactiveText);

      // With a null theme this returns early, and the paints keep their default colors until
      // setColors is called with a theme.
      paints.setColors(theme);

      return paints;
   }

   /**
    * Sets the colors of all the paints with the given theme
    *
    * @param theme The theme to set colors with
    */
   public void setColors(final Theme theme) {

      if(theme == null) {
         return; // Not initialized yet
      }

      inactiveBorder.setColor(theme.getColor(ThemeColor.BORDER_IDLE));
      activeHighlight.setColor(theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
      disabledHighlight.setColor(theme.getColor(ThemeColor.HIGHLIGHT_LOCKED));
      inactiveText.setColor(theme.getColor(ThemeColor.FONT_PRIMARY));
      activeText.setColor(theme.getColor(ThemeColor.FONT_ACTIVE));
      disabledText.setColor(theme.getColor(ThemeColor.FONT_LOCKED));
   }
}
