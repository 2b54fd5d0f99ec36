/*
 * Draws a rounded, themeable button with a label, an icon or both, and turns touches into press
 * highlighting and click callbacks. Touch events go first to a GestureDetector whose listener
 * calls onTouch on press and onTapUp on a tap; onTouchEvent handles any release the detector does
 * not consume. Paints are built in onMeasure only when a theme is set, and setColors recolours
 * them, so nothing is drawn until a measure pass runs with a theme. After each release a
 * background thread keeps invalidating for 200 ms, while onDraw blends the active colours back to
 * idle based on the time since mLastTouched.
 */
package ee.britebex.android.dustlandsudoku.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import ee.britebex.android.dustlandsudoku.R;
import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;

public class ButtonView extends View implements Themeable {
    private static final String TAG = ButtonView.class.getSimpleName();

    private static final float DEFAULT_TEXT_SIZE_SP = 15;
    private static final float STROKE_WIDTH_DP = 1.0f;
    /**
     * The icon side is the content height divided by this; a 40 px content height gives a 30 px
     * icon.
     */
    private static final float BUTTON_ICON_RATIO = 1.3333334f; // 16/12
    private static final float BUTTON_TEXT_RATIO = 2.4615386f; // 32/13
    /**
     * Fade length in milliseconds, compared against differences of System.currentTimeMillis().
     */
    private static final long ACTIVE_FADE_OUT_DURATION = 200;

    private String mText;

    /**
     * Text size in pixels, taken from the attribute or from the 15 sp default.
     */
    private int mTextSize;

    private Drawable mIcon;

    private Theme mTheme;

    /**
     * Content size without padding, set in onMeasure; the frame and hit-test code add the padding
     * back.
     */
    private float mWidth;
    private float mHeight;

    /**
     * Base paint carrying the typeface and text size; it measures wrap_content sizes and is copied
     * into each content paint.
     */
    private Paint mDefaultContentPaint;

    private Paint mContentActivePaint;
    private Paint mContentIdlePaint;
    private Paint mContentDisabledPaint;

    private Paint mButtonActivePaint;
    private Paint mButtonIdlePaint;
    private Paint mButtonDisabledPaint;

    private OnClickListener mClickListener;
    private GestureDetector mDetector;

    private boolean mIsEnabled = true;
    /**
     * Set by setActive or by switch taps; mIsTemporarilyActive only lasts while a finger is down,
     * and either one draws the active look.
     */
    private boolean mIsActive;
    private boolean mHasBorder;
    private boolean mIsSwitch;
    private boolean mIsTemporarilyActive;

    /**
     * Time of the last press or release in ms; the initial 0 keeps isFadingOut false until the
     * first touch.
     */
    private long mLastTouched = 0;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typed array is recycled in finally, so it is released even if reading an attribute
        // throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ButtonView,
                0, 0);

        try {
            mText = a.getString(R.styleable.ButtonView_bvLabel);
            mIcon = a.getDrawable(R.styleable.ButtonView_bvIcon);
            // The outline defaults to shown and switch mode to off.
            mHasBorder = a.getBoolean(R.styleable.ButtonView_bvOutline, true);
            mIsSwitch = a.getBoolean(R.styleable.ButtonView_bvSwitch, false);
            mTextSize = a.getDimensionPixelSize(R.styleable.ButtonView_bvTextSize,
                    (int) Utils.spToPx(DEFAULT_TEXT_SIZE_SP, context));
        } finally {
            a.recycle();
        }

        // Must run after mTextSize is read, because the default content paint takes its text size
        // from it.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getInitialWidth(widthMeasureSpec);
        int height = getInitialHeight(heightMeasureSpec);

        // Content size excludes padding; for example, a 100 px width with 8 px padding on each
        // side leaves mWidth at 84.
        mWidth = width - getPaddingLeft() - getPaddingRight();
        mHeight = height - getPaddingTop() - getPaddingBottom();

        // Rebuilds every paint on each measure pass, replacing earlier ones; without a theme it
        // does nothing.
        initializePaints();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until a theme-backed measure pass has created the paints.
        if (!arePaintsInitialized()) return;

        drawButton(canvas);
    }

    @Override
    public void setTheme(Theme theme) {
        mTheme = theme;
        // A null theme is stored but leaves the current colours unchanged.
        if (theme == null) return;

        setColors();
        invalidate();
    }

    @Override
    public Theme getTheme() {
        return mTheme;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector consumes the down event and single taps via ButtonGestureDetector.
        if (mDetector.onTouchEvent(event)) {
            return true;
        }

        int action = event.getAction();
        // Reached when the detector did not consume the release, e.g. the finger moved or the
        // gesture was cancelled: the highlight fades out but no click fires.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastTouched = System.currentTimeMillis();
            mIsTemporarilyActive = false;
            startFadeOutThread();
            return true;
        }

        return false;
    }

    void onTouch(float x, float y) {
        // A press outside the view bounds does not highlight, but the view is still redrawn.
        if (isInsideButton(x, y)) {
            mIsTemporarilyActive = true;
            mLastTouched = System.currentTimeMillis();
        }
        postInvalidate();
    }

    void onTapUp(float x, float y) {
        mIsTemporarilyActive = false;
        mLastTouched = System.currentTimeMillis();
        startFadeOutThread();
        // Switch mode toggles regardless of mIsEnabled; only the click callback checks it.
        if (mIsSwitch) {
            mIsActive = !mIsActive;
        }
        postInvalidate();
        if (mClickListener != null && mIsEnabled) {
            mClickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        postInvalidate();
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        // Does not invalidate; the new state shows on the next redraw.
        mIsActive = active;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        postInvalidate();
    }

    //
    // ---------- Private methods ----------
    //

    private void init() {
        mDetector = new GestureDetector(getContext(), new ButtonGestureDetector(this));

        initializeDefaultContentPaint();

        mClickListener = null;
        mIsActive = false;
    }

    private int getInitialWidth(int widthMeasureSpec) {

        // -2 is the value of LayoutParams.WRAP_CONTENT, so only wrap_content sizes itself to the
        // label; any other value uses the spec size whatever its mode.
        String widthString = Integer.toString(getLayoutParams().width);

        if (widthString.equals("-2")) {
            if (mText != null) {
                // For example, a label 50 px wide, 3 dp at density 2 (6 px) and 8 px padding on
                // each side give 8 + 56 + 8 = 72 px.
                Rect textBounds = getTextBounds(mText, mDefaultContentPaint);
                float paddingSide = Utils.dpToPx(3, getContext());
                return getPaddingLeft()
                        + (int) (textBounds.width() + paddingSide)
                        + getPaddingRight();
            } else {
                // Without a label, wrap_content falls back to a 20 dp square content area.
                int defaultSize = (int) Utils.dpToPx(20, getContext());
                return defaultSize + getPaddingLeft() + getPaddingRight();
            }
        } else {
            return MeasureSpec.getSize(widthMeasureSpec);
        }
    }

    private int getInitialHeight(int heightMeasureSpec) {

        String heightString = Integer.toString(getLayoutParams().height);

        if (heightString.equals("-2")) {
            if (mText != null) {
                // Uses the glyph extent of this particular label, so labels with descenders
                // measure taller.
                Rect textBounds = getTextBounds(mText, mDefaultContentPaint);
                float paddingSide = Utils.dpToPx(3, getContext());
                return getPaddingTop()
                        + (int) (textBounds.height() + paddingSide)
                        + getPaddingBottom();
            } else {
                int defaultSize = (int) Utils.dpToPx(20, getContext());
                return defaultSize + getPaddingTop() + getPaddingBottom();
            }
        } else {
            return MeasureSpec.getSize(heightMeasureSpec);
        }
    }

    private void onPressed() {
        mIsTemporarilyActive = true;
        if (mIsSwitch) mIsActive = !mIsActive;
        postInvalidate();
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }

    private boolean isInsideButton(float x, float y) {
        // Bounds are strict and include padding, so a touch exactly on x = 0 or at the full width
        // does not count.
        boolean xIsInside = x > 0 && x < getPaddingLeft() + mWidth + getPaddingRight();
        boolean yIsInside = y > 0 && y < getPaddingTop() + mHeight + getPaddingBottom();

        return xIsInside && yIsInside;
    }

    private void drawButton(Canvas canvas) {
        if (mIsEnabled) {
            // A persistent or a temporary active state both draw the active look.
            boolean active = mIsActive || mIsTemporarilyActive;
            drawButtonFrame(canvas, active);
            drawButtonContent(canvas, active);
        } else {
            drawDisabledButtonFrame(canvas);
            drawDisabledButtonContent(canvas);
        }
    }

    private void drawButtonFrame(Canvas canvas, boolean active) {
        float width = getPaddingLeft() + mWidth + getPaddingRight();
        float height = getPaddingTop() + mHeight + getPaddingBottom();
        // The frame covers the whole view, padding included.
        RectF rect = new RectF(0, 0, width, height);
        float radius = getEdgeRadius();

        if (active) {
            drawActiveButtonFrame(canvas, rect, radius, 1);
        } else if (isFadingOut()) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            float progress = interpolator.getInterpolation(getFadeProgress());
            drawInactiveButtonFrame(canvas, rect, radius);
            drawActiveButtonFrame(canvas, rect, radius, 1 - progress);
        } else {
            drawInactiveButtonFrame(canvas, rect, radius);
        }
    }

    private void drawActiveButtonFrame(Canvas canvas, RectF rect, float radius, float alpha) {
        // Works on a copy, so the alpha change does not touch the shared active paint.
        Paint paint = new Paint(mButtonActivePaint);
        int alphaInt = getAlphaInt(alpha);
        paint.setAlpha(alphaInt);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawInactiveButtonFrame(Canvas canvas, RectF rect, float radius) {

        // Without an outline, an idle button draws no frame at all.
        if (!mHasBorder) return;

        Paint paint = mButtonIdlePaint;
        // Insetting by half the stroke keeps the stroke inside the view; a 1 px stroke moves each
        // edge by 0.5. The rect is changed in place, so a caller that reuses it afterwards gets
        // the inset rect.
        float inset = paint.getStrokeWidth() / 2;
        rect.left += inset;
        rect.top += inset;
        rect.right -= inset;
        rect.bottom -= inset;
        radius -= inset;

        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawDisabledButtonFrame(Canvas canvas) {
        float width = getPaddingLeft() + mWidth + getPaddingRight();
        float height = getPaddingTop() + mHeight + getPaddingBottom();
        RectF rect = new RectF(0, 0, width, height);
        float radius = getEdgeRadius();

        Paint paint = new Paint(mButtonDisabledPaint);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawDisabledButtonContent(Canvas canvas) {
        Paint paint = mContentDisabledPaint;
        if (showText() && showIcon()) {
            drawTextWithIcon(canvas, paint);
        } else if (showText()) {
            drawText(canvas, paint);
        } else if (showIcon()) {
            drawIcon(canvas, paint);
        }
    }

    private float getEdgeRadius() {
        float width = getPaddingLeft() + mWidth + getPaddingRight();
        float height = getPaddingTop() + mHeight + getPaddingBottom();
        // Half the shorter side gives fully rounded ends; a 120 x 40 view gets a radius of 20.
        if (width < height) {
            return width / 2;
        } else {
            return height / 2;
        }
    }

    private void drawButtonContent(Canvas canvas, boolean active) {
        Paint paint;

        if (active) {
            paint = mContentActivePaint;
        } else if (isFadingOut()) {

            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            float progress = interpolator.getInterpolation(getFadeProgress());

            // Copies the idle paint and blends from the active colour at progress 0 to the idle
            // colour at 1; Color.rgb makes the blended colour opaque.
            paint = new Paint(mContentIdlePaint);
            paint.setColor(combineColors(
                    mContentActivePaint.getColor(),
                    mContentIdlePaint.getColor(),
                    progress));
        } else {
            paint = mContentIdlePaint;
        }

        if (showText() && showIcon()) {
            drawTextWithIcon(canvas, paint);
        } else if (showText()) {
            drawText(canvas, paint);
        } else if (showIcon()) {
            drawIcon(canvas, paint);
        }
    }

    private void drawTextWithIcon(Canvas canvas, Paint paint) {

        // The gap is in raw pixels; at 40 px content height the icon is 30 px and the text offset
        // is 35 px.
        float iconSize = mHeight / BUTTON_ICON_RATIO;
        float gap = 5;
        float textOffset = iconSize + gap;

        Point p = getTextStartOffset(
                mText,
                (int) mWidth,
                (int) mHeight,
                paint);

        // Shifting the text right by half of icon plus gap centres the icon-and-text group; 35 px
        // moves the text 17.5 px.
        p.x += textOffset / 2;

        // Add root view padding
        p.x += getPaddingLeft();
        p.y += getPaddingTop();

        // Draw text
        canvas.drawText(mText, p.x, p.y, paint);

        // Draw image left of the text
        int left = (int) p.x - (int) (iconSize / 3);
        int top = getPaddingTop() + (int) ((mHeight - iconSize) / 2);
        int bottom = top + (int) iconSize;
        mIcon.setBounds(left - (int) iconSize, top, left, bottom);
        // MULTIPLY tints the icon with the current content colour, so it fades along with the
        // text.
        mIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
        mIcon.draw(canvas);
    }

    private void drawText(Canvas canvas, Paint paint) {
        // The offset is relative to the content box, so padding is added afterwards.
        Point p = getTextStartOffset(
                mText,
                (int) mWidth,
                (int) mHeight,
                paint);

        // Add root view padding
        p.x += getPaddingLeft();
        p.y += getPaddingTop();

        // Draw text
        canvas.drawText(mText, p.x, p.y, paint);
    }

    private void drawIcon(Canvas canvas, Paint paint) {
        float iconSize = mHeight / BUTTON_ICON_RATIO;

        // Centres a square icon in the content box.
        int left = getPaddingLeft() + (int) ((mWidth - iconSize) / 2);
        int top = getPaddingTop() + (int) ((mHeight - iconSize) / 2);
        int right = left + (int) iconSize;
        int bottom = top + (int) iconSize;
        mIcon.setBounds(left, top, right, bottom);
        mIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
        mIcon.draw(canvas);
    }

    private void initializeDefaultContentPaint() {
        mDefaultContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDefaultContentPaint.setTypeface(Utils.getTypeface(getContext()));
        mDefaultContentPaint.setTextSize(mTextSize);
    }

    private void initializePaints() {
        if (mTheme == null) return;

        // Content paints copy the typeface, text size and anti-aliasing from the default paint.
        mContentActivePaint = new Paint(mDefaultContentPaint);
        mContentIdlePaint = new Paint(mDefaultContentPaint);
        mContentDisabledPaint = new Paint(mDefaultContentPaint);

        mButtonActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonDisabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonIdlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the idle frame is a stroke; the active and disabled frames are filled.
        mButtonIdlePaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = (int) Utils.dpToPx(STROKE_WIDTH_DP, getContext());
        mButtonIdlePaint.setStrokeWidth(strokeWidth);

        setColors();
    }

    private void setColors() {
        // Does nothing before paints exist; initializePaints calls it once they do.
        if (!arePaintsInitialized()) return;

        mContentIdlePaint.setColor(mTheme.getColor(ThemeColor.FONT_PRIMARY));
        mContentActivePaint.setColor(mTheme.getColor(ThemeColor.FONT_ACTIVE));
        mContentDisabledPaint.setColor(mTheme.getColor(ThemeColor.FONT_LOCKED));

        mButtonIdlePaint.setColor(mTheme.getColor(ThemeColor.BORDER_IDLE));
        mButtonActivePaint.setColor(mTheme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
        mButtonDisabledPaint.setColor(mTheme.getColor(ThemeColor.HIGHLIGHT_LOCKED));
    }

    private boolean arePaintsInitialized() {
        // initializePaints creates all six paints together, so checking one is enough.
        return mContentIdlePaint != null;
    }

    private boolean showText() {
        return mText != null;
    }

    private boolean showIcon() {
        return mIcon != null;
    }

    private float getFadeProgress() {
        // Runs from 0 at release to 1 at 200 ms; 50 ms after release it gives 0.25. Callers use it
        // only while isFadingOut is true.
        return (float) ((double) (System.currentTimeMillis() - mLastTouched)
                / (double) ACTIVE_FADE_OUT_DURATION);
    }

    private boolean isFadingOut() {
        return System.currentTimeMillis() - mLastTouched < ACTIVE_FADE_OUT_DURATION;
    }

    private int combineColors(int color1, int color2, float color2percent) {
        // Linear per-channel mix with weight color2percent on the second colour; at 0.25 a channel
        // is 75% color1 and 25% color2.
        float color1percent = 1 - color2percent;
        return Color.rgb(
                (int) (Color.red(color1) * color1percent + Color.red(color2) * color2percent),
                (int) (Color.green(color1) * color1percent + Color.green(color2) * color2percent),
                (int) (Color.blue(color1) * color1percent + Color.blue(color2) * color2percent));
    }

    private void startFadeOutThread() {
        // Each release starts its own thread, which posts a redraw about every 12 ms while the
        // fade lasts; postInvalidate can be called from a non-UI thread.
        Runnable runnable = new Runnable() {
            public void run() {
                while (isFadingOut()) {
                    postInvalidate();
                    try {
                        Thread.sleep(12);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // One last redraw after the fade ends paints the plain idle state.
                postInvalidate();
            }
        };
        new Thread(runnable).start();
    }

    private Rect getTextBounds(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private Point getTextStartOffset(
            String text,
            int width,
            int height,
            Paint paint) {
        // The rect first holds the box size, then getTextBounds overwrites it with the glyph
        // bounds.
        Rect rect = new Rect();
        rect.set(0, 0, width, height);

        float boxHeight = rect.height();
        float boxWidth = rect.width();

        paint.getTextBounds(text, 0, text.length(), rect);

        Point p = new Point();
        // Centres the glyph box, with rect.left and rect.bottom correcting for the glyph's offset
        // from its baseline origin. For a 100 x 40 box and bounds (1, -20, 51, 4): x = 50 - 25 - 1
        // = 24 and y = 20 + 12 - 4 = 28, so the glyphs span 8 to 32 vertically.
        p.x = boxWidth / 2 - (float) rect.width() / 2 - rect.left;
        p.y = boxHeight / 2 + (float) rect.height() / 2 - rect.bottom;

        return p;
    }

    private int getAlphaInt(float alpha) {
        return (int) (alpha * 255);
    }

    /**
     * Mutable float pair used for the text baseline origin.
     */
    private class Point {
        float x, y;

        public Point() {
        }

        public Point(Point p) {
            x = p.x;
            y = p.y;
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }


}
