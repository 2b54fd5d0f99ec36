/*
 * Static UI helpers that load the bundled Rubik fonts from assets, convert between dp, sp and
 * pixels using the device's display metrics, and map a difficulty to its localized label.
 */
package ee.britebex.android.dustlandsudoku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import ee.britebex.android.dustlandsudoku.R;
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty;

import java.util.Locale;

public class Utils {

  private static final String TAG = Utils.class.getSimpleName();
  
  /**
   * Creates a new Typeface from the application's assets on every call.
   */
  public static Typeface getTypeface(Context c) {
  return  Typeface.createFromAsset(c.getApplicationContext()
          .getAssets(), String.format(Locale.US, "fonts/Rubik/%s", "Rubik-Regular.ttf"));
  }

  public static Typeface getFatTypeface(Context c) {
    return  Typeface.createFromAsset(c.getApplicationContext()
            .getAssets(), String.format(Locale.US, "fonts/Rubik/%s", "Rubik-Medium.ttf"));
  }

  /**
   * Multiplies by the density factor from getDensity, so 10 dp on a 480 dpi screen gives 10 × 3.0
   * = 30 px; pxToDp divides by the same factor.
   */
  public static float dpToPx(float dp, Context context){
    return dp * getDensity(context);
  }

  public static float pxToDp(float px, Context context){
    return px / getDensity(context);
  }

  /**
   * Uses the platform's sp conversion, which also applies the user's font scale, unlike the dp
   * helpers.
   */
  public static float spToPx(float sp, Context context) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
  }
  
  public static String getDifficultyLabel(Context context, SudokuDifficulty difficulty) {
    Resources resources = context.getResources();
    switch (difficulty) {
      case NONE: return resources.getString(R.string.difficulty_none);
      case VERY_EASY: return resources.getString(R.string.difficulty_beginner);
      case EASY: return resources.getString(R.string.difficulty_easy);
      case MEDIUM: return resources.getString(R.string.difficulty_medium);
      case HARD: return resources.getString(R.string.difficulty_hard);
      case VERY_HARD: return resources.getString(R.string.difficulty_extreme);
      // Reached only for a difficulty constant not listed above.
      default: throw new IllegalArgumentException("No such difficulty.");
    }
  }

  private static float getDensity(Context context){

    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);
    // The density factor is densityDpi over the 160-dpi baseline, and the float cast avoids
    // integer division, which would give 1 instead of 1.5 on a 240 dpi screen.
    return ((float) metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
  }
}
