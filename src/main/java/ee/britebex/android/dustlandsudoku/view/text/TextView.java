/*
 * A text view in the app's typeface whose colours come from a Theme. When highlighted it shows
 * active-font text on the active highlight; otherwise it shows primary-font text on a transparent
 * background. setTheme stores the theme and recolours at once, and setHighlighted reapplies the
 * stored theme so the new flag takes effect.
 */
package ee.britebex.android.dustlandsudoku.view.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;

public class TextView extends AppCompatTextView implements Themeable {

   // Log tag
   private static final String TAG = TextView.class.getSimpleName();

   // Theme
   private Theme mTheme;

   // Whether to highlight the text view
   private boolean mIsHighlighted;

   /**
    * Constructor.
    */
   public TextView(final Context context, final AttributeSet attrs) {
      super(context, attrs);

      init();
   }

   @Override
   public void setTheme(final Theme theme) {
      mTheme = theme;
      setColor(theme);
   }

   @Override
   public Theme getTheme() {
      return mTheme;
   }

   /**
    * Marks this text button to be either highlighted or not.
    */
   public void setHighlighted(boolean highlighted) {
      mIsHighlighted = highlighted;
      // Reuses the stored theme, so setTheme must have been called first, because setColor reads
      // every colour from the theme.
      setTheme(mTheme);
   }

   private void init() {
      setTypeface(Utils.getTypeface(getContext()));

      if(mTheme != null) {
         setColor(mTheme);
      }
   }

   private void setColor(final Theme theme) {
      if(mIsHighlighted) {
         setBackgroundColor(theme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
         setTextColor(theme.getColor(ThemeColor.FONT_ACTIVE));

      } else {
         // Transparent lets the parent's background show through when the view is not highlighted.
         setBackgroundColor(Color.TRANSPARENT);
         setTextColor(theme.getColor(ThemeColor.FONT_PRIMARY));
      }
   }
}
