package ee.britebex.android.dustlandsudoku.view.switchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.Themeable;

/**
 * A round toggle button labelled ON or OFF. A touch down inside the padded content area flips the
 * state and notifies the listener.
 */
public class SwitchView extends View implements Themeable {

   // Tag
   private static final String TAG = SwitchView.class.getSimpleName();

   // Constants
   private static final String ON = "ON";
   private static final String OFF = "OFF";

   // Gesture detectors
   private GestureDetector mDetector;

   // Text
   private float mTextStartX;
   private float mTextStartY;
   private String mText;

   // Width & height
   private float mWidth;
   private float mHeight;

   // Theme
   private Theme mTheme;
   private Paints mPaints;

   // State
   private boolean mState;
   /**
    * setEnabled and isEnabled use only this flag, and super.setEnabled is not called.
    */
   private boolean mIsEnabled;

   /**
    * Change listener
    */
   public interface OnStateChangedListener {
      void onStateChanged(final boolean state);
   }

   // Listener
   private OnStateChangedListener mListener;

   /**
    * Constructor
    *
    * @param context   A context
    * @param attrs     The attribute set
    */
   public SwitchView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   /**
    * Initializes the button
    */
   private void init() {
      mState = false;
      mIsEnabled = true;
      mDetector = new GestureDetector(getContext(), new SwitchGestureDetector(this));
      mText = mState ? ON : OFF;
   }

   @Override
   protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      final int width = MeasureSpec.getSize(widthMeasureSpec);
      final int height = MeasureSpec.getSize(heightMeasureSpec);
      // Content size excludes padding. Drawing, text placement and hit tests all use these values.
      mWidth = width - getPaddingLeft() - getPaddingRight();
      mHeight = height - getPaddingTop() - getPaddingBottom();

      setMeasuredDimension(width, height);

      // Paints are created once, from the first measured height, so later height changes do not
      // resize the text. mTheme may still be null here, leaving default colors until setTheme is
      // called.
      if(mPaints == null) {
         mPaints = Paints.initialize(mTheme, getContext(), mHeight);
      }

      // Recomputed on every measure because the width may change.
      calculateTextStartOffset(mText, mWidth, mPaints.activeText);
   }

   @Override
   protected void onDraw(final Canvas canvas) {
      super.onDraw(canvas);

      if(mPaints == null) {
         return; // Paints are not initialized yet
      }

      drawButton(canvas);
      drawText(canvas);
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      return mDetector.onTouchEvent(event);
   }

   @Override
   public void setTheme(final Theme theme) {
      mTheme = theme;

      // If the paints have not been initialized yet, they are created only
      // once the height of the view is known.
      if(mPaints != null) {
         mPaints.setColors(theme);
      } else if(mHeight != 0) {
         mPaints = Paints.initialize(theme, getContext(), mHeight);
      }

      invalidate();
   }

   @Override
   public Theme getTheme() {
      return mTheme;
   }

   /**
    * Sets the state of the button
    *
    * @param newState The new state of the button
    */
   public void setState(final boolean newState) {
      // The listener fires on every call, even when the state is unchanged or the change comes
      // from code.
      mState = newState;
      onStateChanged();
   }

   /**
    * Enables the button
    */
   public void enable() {
      setEnabled(true);
   }

   /**
    * Disables the button
    */
   public void disable() {
      setEnabled(false);
   }

   @Override
   public void setEnabled(final boolean enabled) {
      mIsEnabled = enabled;
      onEnabledChanged();
   }

   @Override
   public boolean isEnabled() {
      return mIsEnabled;
   }

   /**
    * Sets the {@link OnStateChangedListener}
    */
   public void setOnStateChangedListener(final OnStateChangedListener listener) {
      mListener = listener;
   }

   /**
    * Toggles the state if the tap is on the button
    */
   void onTap(final float x, final float y) {
      if(!mIsEnabled) {
         return;
      }

      if(isInside(x, y)) {
         setState(!mState);
      }
   }

   /**
    * Called by the gesture listener
    */
   void onTouch(final float x, final float y) {
      if(!mIsEnabled) {
         return;
      }

      if(isInside(x, y)) {
         setState(!mState);
      }
   }

   /**
    * Called after the state of the button has changed
    */
   private void onStateChanged() {
      mText = mState ? ON : OFF;
      if(mPaints != null) {
         calculateTextStartOffset(mText, mWidth, mPaints.activeText);
      }
      // postInvalidate is used so this also works when called off the UI thread.
      postInvalidate();

      if(mListener != null) {
         mListener.onStateChanged(mState);
      }
   }

   /**
    * Called after the enabled state of the button has changed.
    */
   private void onEnabledChanged() {
      postInvalidate();
   }

   /**
    * Draws the button with the right colours
    *
    * @param canvas The canvas to draw on
    */
   private void drawButton(final Canvas canvas) {

      if(mIsEnabled) {
         if(mState) {
            drawButtonHighlight(canvas, mPaints.activeHighlight);
         } else {
            drawButtonBorder(canvas);
         }
      } else {
         drawButtonHighlight(canvas, mPaints.disabledHighlight);
      }
   }

   /**
    * Draws the button highlight
    *
    * @param canvas The canvas to draw on
    * @param paint  The paint to draw with
    */
   private void drawButtonHighlight(final Canvas canvas, final Paint paint) {
      // The circle's diameter is the content height and it is centered in the content area. For
      // example, 100x60 content with no padding gives center (50, 30) and radius 30.
      canvas.drawCircle(getPaddingLeft() + (mWidth / 2), getPaddingTop() + mHeight / 2, mHeight / 2, paint);
   }

   /**
    * Draws the button borders
    *
    * @param canvas The canvas to draw on
    */
   private void drawButtonBorder(final Canvas canvas) {
      final Paint paint = mPaints.inactiveBorder;
      // The radius shrinks by half the stroke width so the stroke stays within the height. For
      // example, a 3 px stroke at height 60 gives radius 28.5.
      final float inset = paint.getStrokeWidth() / 2;
      canvas.drawCircle(getPaddingLeft() + (mWidth / 2), getPaddingTop() + mHeight / 2, mHeight / 2 - inset, paint);
   }

   /**
    * Draws the text.
    *
    * @param canvas The canvas to draw on
    */
   private void drawText(final Canvas canvas) {
      final String text = mState ? ON : OFF;

      final Paint paint;
      if(mIsEnabled) {
         if(mState) {
            paint = mPaints.activeText;
         } else {
            paint = mPaints.inactiveText;
         }
      } else {
         paint = mPaints.disabledText;
      }

      canvas.drawText(text, mTextStartX, mTextStartY, paint);
   }

   /**
    * Calculates the offset to the start of the text button label so the text
    * will be centered.
    */
   private Point calculateTextStartOffset(final String text, final float width, final Paint paint) {

      final Rect textBounds = new Rect();
      // The centering cell is the content area, so the text sits at the circle's center.
      textBounds.set(0, 0, (int)width, (int)mHeight);

      // Calculate cell center
      final float cellWidthHalf = textBounds.width() / 2.0f;
      final float cellHeightHalf = textBounds.height() / 2.0f;

      // Calculate text bounds and text offsets
      paint.getTextBounds(text, 0, text.length(), textBounds);
      // getTextBounds is relative to the drawing origin, so left is subtracted. For example, width
      // 100 with bounds 40 wide and left 2 gives x = 50 - 20 - 2 = 28.
      final float textOffsetX = cellWidthHalf - (textBounds.width() / 2.0f) - textBounds.left;
      // The baseline is placed so the glyph box is centered. For example, a 20 px tall box with
      // bottom 0 in a 100 px cell gives y = 50 + 10 - 0 = 60.
      final float textOffsetY = cellHeightHalf + (textBounds.height() / 2.0f) - textBounds.bottom;
      final Point point = new Point();

      mTextStartX = getPaddingLeft() + textOffsetX;
      mTextStartY = getPaddingTop() + textOffsetY;

      return point;
   }

   /**
    * @return true if x, y is on the button
    */
   private boolean isInside(final float x, final float y) {
      // Edges count as inside.
      if(x < getPaddingLeft() || x > getPaddingLeft() + mWidth
            || y < getPaddingTop() || y > getPaddingTop() + mHeight) {
         return false;
      }

      return true;
   }
}
