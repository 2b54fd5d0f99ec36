package ee.britebex.android.dustlandsudoku.view.timecounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;
import ee.britebex.android.dustlandsudoku.view.text.TextView;

/**
 * Text view that shows the elapsed time.
 */
public class TimeCounter extends TextView implements Themeable {

   // Log tag
   private static final String TAG = TimeCounter.class.getSimpleName();

   // The font height ratio (font size = view height * ratio)
   private static final float FONT_HEIGHT_RATIO = 0.9f;
   private static final float FONT_SIZE_DEFAULT = 1.0f;

   // Start time
   private long mStartTime;
   private long mLastMeasure;
   private volatile boolean mIsRunning;
   private volatile Thread mThread;

   // Dynamic font resizing
   private boolean mIsDynamicFontSize = false;

   // Theme
   private Theme mTheme;

   /**
    * Constructor.
    *
    * @param context The context
    * @param attrs   Attribute set
    */
   public TimeCounter(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   /**
    * Initializes the time counter.
    */
   private void init() {
      setGravity(Gravity.CENTER);
      setText(getTimeString(0));
      setTypeface(Utils.getTypeface(getContext()));
      // The timer thread starts as soon as the view is constructed.
      run();
   }

   @Override
   public void setTheme(final Theme theme) {
      mTheme = theme;
      setTextColor(theme.getColor(ThemeColor.FONT_SECONDARY));
   }

   @Override
   public float getTextSize() {
      // This is 90% of the view height. For example, a 40 px tall view reports 36 px.
      if(mIsDynamicFontSize) {
         return getHeight() * FONT_HEIGHT_RATIO;
      } else {
         return super.getTextSize();
      }
   }

   /**
    * Sets whether this view should resize the font to fill the view.
    *
    * @param isDynamicFontSize True if the font should be dynamical
    */
   public void setDynamicFontSize(final boolean isDynamicFontSize) {
      mIsDynamicFontSize = isDynamicFontSize;
   }

   /**
    * Starts the timer.
    */
   public void run() {

      // While running, a second call does not start another thread.
      if(!mIsRunning) {
         mIsRunning = true;
         startRunnable();
      }
   }

   /**
    * Stops the timer.
    */
   public void stop() {
      // This only clears the flag. The thread ends after its current sleep, up to one second
      // later, and getTime stops advancing.
      mIsRunning = false;
   }

   /**
    * Sets the start time of the time counter.
    *
    * @param startTime   The start time
    */
   public void setStartTime(final long startTime) {
      // startTime is in milliseconds on the System.currentTimeMillis clock. mLastMeasure is reset
      // so getTime is current immediately.
      mStartTime = startTime;
      mLastMeasure = System.currentTimeMillis();

      updateText();
   }

   /**
    * Sets the initial time in the timer's string
    */
   public void setInitialText() {
      final String timeString = getTimeString(0);

      post(new Runnable() {
         @Override
         public void run() {
            setText(timeString);
         }
      });
   }

   /**
    * @return The time passed since the game start time
    */
   public long getTime() {
      // The value is as of the last tick, so it advances once per second rather than continuously.
      return mLastMeasure - mStartTime;
   }

   /**
    * Updates the text shown by the timer.
    */
   private void updateText() {
      final String timeString = getTimeString(getTime());

      // updateText runs on the timer thread, so setText is posted to run on the UI thread.
      post(new Runnable() {
         @Override
         public void run() {
            setText(timeString);
         }
      });
   }

   /**
    * Creates the time string from the given time
    *
    * @param milliseconds The time to display
    *
    * @return A string representation of the given time
    */
   private String getTimeString(final long milliseconds) {

      // For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. Days are unbounded
      // and hours wrap at 24. Negative input falls through to the seconds-only format.
      final int seconds = (int)(milliseconds / 1000) % 60;
      final int minutes = (int)((milliseconds / (60 * 1000)) % 60);
      final int hours = (int)((milliseconds / (60 * 60 * 1000)) % 24);
      final int days = (int)(milliseconds / (24 * 60 * 60 * 1000));

      final String timeString;
      // Leading zero units are omitted. Once a larger unit is shown, all smaller units follow,
      // even when zero.
      if(days > 0) {
         timeString = String.format("%d天 %d时 %d分 %d秒", days, hours, minutes, seconds);
      } else if(hours > 0) {
         timeString = String.format("%d时 %d分 %d秒", hours, minutes, seconds);
      } else if(minutes > 0) {
         timeString = String.format("%d分 %d秒", minutes, seconds);
      } else {
         timeString = String.format("%d秒", seconds);
      }

      return timeString;
   }

   /**
    * Starts the runnable
    */
   private void startRunnable() {
      final Thread thread = new Thread(new TimeRunnable());
      // Only the newest thread ticks, so an older one ends even if run() came before it woke.
      mThread = thread;
      thread.start();
   }

   private class TimeRunnable implements Runnable {

      @Override
      public void run() {
         // Wait until the clock reaches a full second
         long measure = System.currentTimeMillis();
         // This spins without sleeping until the clock reads an exact multiple of 1000 ms, so
         // ticks land near whole seconds. If that exact millisecond is skipped, the spin lasts
         // until the next second.
         while(measure % 1000 != 0) {
            measure = System.currentTimeMillis();
         }

         while(mIsRunning && mThread == Thread.currentThread()) {
            mLastMeasure = System.currentTimeMillis();

            updateText();

            try {
               // The sleep is a fixed 1000 ms, so the time spent in each loop adds drift to later
               // ticks.
               Thread.sleep(1000);
            } catch(InterruptedException e) {
               // An interrupt is only logged. The loop keeps going while mIsRunning is true.
               e.printStackTrace();
            }
         }
      }
   }
}
