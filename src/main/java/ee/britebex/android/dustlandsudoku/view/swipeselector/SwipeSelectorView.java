/*
 * A horizontal swipe selector that scrolls through a list of text labels, drawing only the current
 * label and two arrow icons. Labels sit one content width apart on a scroll axis: label i's
 * midpoint is i times the width, and the selection is the midpoint nearest mScrollPosition.
 * Touches go through a GestureDetector wrapping SwipeSelectorGestureDetector, which calls back
 * onTouch, onScroll, onFling and onTap. Those callbacks move the scroll position directly or hand
 * a relative distance to AnimationController. Nothing is drawn until setTheme has built the
 * paints, and label positions are only correct once onMeasure has supplied a width.
 */
package ee.britebex.android.dustlandsudoku.view.swipeselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ee.britebex.android.dustlandsudoku.R;
import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;

public class SwipeSelectorView extends View implements Themeable {
    @SuppressWarnings("unused")
    private static final String TAG = SwipeSelectorView.class.getSimpleName();
    private static final int COLOR_RANGE = 255;
    private static final float DEFAULT_TEXT_SIZE_SP = 15f;
    private static final float MIN_VELOCITY = 1.5f;
    private static final float MAX_VELOCITY = 3f;
    private static final float ICON_HEIGHT_RATIO = 1f;
    private static final float ARROW_CLICK_MARGIN_DP = 15;
    private static final float FONT_HEIGHT_RATIO = 0.5f;
    private static final float LABEL_AND_WIDTH_RATIO = 1f;
    private static final float TRANSPARENCY_AND_WIDTH_RATIO = 0.4f;

    /**
     * Drives snapping, fling and boomerang animations; it is given distances relative to the
     * current scroll position.
     */
    private AnimationController mAnimator;
    private OnSelectionChangedListener mSelectionChangedListener;

    private Paint mDefaultTextPaint;
    private Paint mTextPaint;
    private Theme mTheme;
    private float mWidth;
    private float mHeight;
    /**
     * Scroll offset in pixels along the label axis, where 0 is the first label's midpoint.
     */
    private float mScrollPosition;
    private String[] mSelectables;
    /**
     * Midpoints for each label, 0, w, 2w and so on, where w is mWidth; onMeasure and setLabels
     * rebuild this array.
     */
    private float[] mSelectablesMidPoints;
    private int mSelection;
    /**
     * Label that a running animation is heading for. It can be ahead of mSelection, which follows
     * the live scroll position.
     */
    private int mTargetSelection;
    private GestureDetector mDetector;
    private int mTextSize;

    private Drawable mArrowLeft;
    private Drawable mArrowRight;
    private OnPositionChangedListener mPositionChangedListener;


    public SwipeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getInitialWidth(widthMeasureSpec);
        int measuredHeight = getInitialHeight(heightMeasureSpec);

        mWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        mHeight = measuredHeight - getPaddingTop() - getPaddingBottom();

        // Does nothing until a theme is set; after that it rebuilds the paints and places the
        // arrows for the new height.
        initializePaints();
        mSelectablesMidPoints = calculateSelectableMidPoints(mSelectables.length, mWidth);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Realigns the scroll position to the recomputed midpoints, since a width change moves
        // every midpoint; this also stops any running animation.
        setSelection(mSelection);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a theme mTextPaint has never been built, so drawing is skipped.
        if (mTheme == null) {
            return;
        }

        drawLabels(canvas);
        drawArrows(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isMonitored = mDetector.onTouchEvent(event);

        // An ACTION_UP that the detector did not consume ends a plain drag, so the scroll snaps to
        // the nearest label. A cancel, as when a parent takes the gesture over, ends it the same way.
        if (!isMonitored && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            onFingerLifted();
            return true;
        }

        return isMonitored;
    }

    @Override
    public void setTheme(Theme theme) {
        if (theme == null) {
            return;
        }

        mTheme = theme;
        // Builds the paints if the view was measured before it had a theme; this also sets the
        // colors.
        initializePaints();
        invalidate();
    }

    @Override
    public Theme getTheme() {
        return mTheme;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mSelectionChangedListener = listener;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mPositionChangedListener = listener;
    }

    /**
     * Keeps the index found at the current scroll position, clamped to the new label count, then
     * snaps onto that label's midpoint. No listener is called and nothing is invalidated.
     */
    public void setLabels(String[] labels) {
        mSelectables = labels;
        mSelectablesMidPoints = calculateSelectableMidPoints(mSelectables.length, mWidth);
        mSelection = getSelection(mScrollPosition);
        mTargetSelection = mSelection;
        mScrollPosition = mSelectablesMidPoints[mSelection];
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        // Out-of-range indices are silently ignored.
        if (selection < 0 || selection >= mSelectables.length) {
            return;
        }

        // Only the position listener is notified here; the selection listener is not called for
        // programmatic changes.
        mAnimator.interrupt();
        mSelection = selection;
        mTargetSelection = mSelection;
        mScrollPosition = mSelectablesMidPoints[mSelection];

        postInvalidate();

        if (mPositionChangedListener != null) {
            mPositionChangedListener.onPositionChanged(mScrollPosition);
        }
    }

    public void setChangeSpeed(int milliseconds) {
        mAnimator.setAnimationDuration(milliseconds);
    }

    // Package-private; called by the gesture detector
    void onScroll(float distanceX, MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();

        // Drags that start over an arrow's touch area do not scroll, leaving those touches to
        // onTap.
        if (isLeftArrow(xPos, yPos) || isRightArrow(xPos, yPos)) {
            return;
        }

        // Past either end, the drag is damped to a third: a 30px drag beyond the first label moves
        // it only 10px.
        if (isScrollingOverBounds(distanceX)) {
            distanceX = distanceX / 3;
        }

        onScrollPositionChanged(distanceX);
    }

    void onScrollPositionChanged(float distanceX) {
        mScrollPosition += distanceX;
        // The selection changes as soon as rounding crosses half a label width. With a width of
        // 400, position 199 gives label 0 and 201 gives label 1.
        int newSelection = getSelection(mScrollPosition);
        if (newSelection != mSelection) {
            mSelection = newSelection;
            onSelectionChanged();
        }
        postInvalidate();
        if (mPositionChangedListener != null) {
            mPositionChangedListener.onPositionChanged(mScrollPosition);
        }
    }

    void onFingerLifted() {
        // The target follows whatever label the drag ended on, and the animation covers the
        // remaining gap to the nearest midpoint.
        mTargetSelection = mSelection;
        float target = getClosestMidPoint(mScrollPosition);
        float difference = target - mScrollPosition;
        mAnimator.accelerateAndDecelerate(difference);
    }

    void onFling(float distanceX, float velocityX, MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();

        if (isLeftArrow(xPos, yPos) || isRightArrow(xPos, yPos)) {
            return;
        }

        if (isScrollingOverBounds(distanceX)) {
            // A fling past an end animates back to the current target midpoint instead of
            // advancing.
            float target = mSelectablesMidPoints[mTargetSelection];
            float maxWindTravelDistance = target - mScrollPosition;
            mAnimator.accelerateAndDecelerate(maxWindTravelDistance);
            return;
        }

        // Takes the selection at the position before the last scroll step was applied. A positive
        // velocity then moves one label up and a negative one moves one label down, unless already
        // at that end, where it stays.
        int selection = getSelection(mScrollPosition - distanceX);

        // Clamp the fling velocity into the allowed range
        velocityX = trimVelocity(velocityX);

        // Because trimVelocity turns 0 into +1.5, a zero-velocity fling counts as positive here
        // and moves one label up.
        if (velocityX > 0 && selection != mSelectables.length - 1) {
            selection++;
        } else if (velocityX < 0 && selection != 0) {
            selection--;
        }
        mTargetSelection = selection;

        float target = mSelectablesMidPoints[mTargetSelection];
        float maxWindTravelDistance = target - mScrollPosition;
        mAnimator.decelerate(velocityX, maxWindTravelDistance);
    }

    private float trimVelocity(float velocity) {
        // Zero gets a positive sign. The magnitude is clamped to 1.5..3, so 0.4 becomes 1.5 and -7
        // becomes -3.
        float sign = velocity >= 0 ? 1 : -1;

        if (Math.abs(velocity) < MIN_VELOCITY) {
            return sign * MIN_VELOCITY;
        } else if (Math.abs(velocity) > MAX_VELOCITY) {
            return sign * MAX_VELOCITY;
        }

        return velocity;
    }

    void onTouch(float x, float y) {
        if (isLeftArrow(x, y) || isRightArrow(x, y)) {
            return;
        }

        // A new touch stops a running animation so the finger takes over from wherever the scroll
        // currently is.
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.interrupt();
            }
        }
    }

    void onTap(float xPos, float yPos) {
        boolean isLeftArrowTap = isLeftArrow(xPos, yPos);
        boolean isRightArrowTap = isRightArrow(xPos, yPos);

        // Arrow taps step from mTargetSelection, not mSelection, so repeated taps during an
        // animation push the target further.
        if (mTargetSelection > 0 && isLeftArrowTap) {
            mTargetSelection--;
        } else if (mTargetSelection < mSelectables.length - 1 && isRightArrowTap) {
            mTargetSelection++;
        } else if (Math.abs(mScrollPosition - mSelectablesMidPoints[mTargetSelection]) < 0.01f) {
            // Boomerang effect
            float maxDistance;

            if (isLeftArrowTap) {
                maxDistance = -mWidth;
            } else if (isRightArrowTap) {
                maxDistance = mWidth;
            } else {
                return;
            }

            // Bounces a seventh of the width toward the tapped arrow: with a width of 700, that is
            // 100px.
            mAnimator.boomerang(maxDistance / 7);
            return;
        }

        // Also reached when the view is still moving and no step was taken; it then heads for the
        // current target.
        float target = mSelectablesMidPoints[mTargetSelection];
        float maxWindTravelDistance = target - mScrollPosition;
        mAnimator.accelerateAndDecelerate(maxWindTravelDistance);
    }

    protected float getScrollPosition() {
        return mScrollPosition;
    }

    protected float getMinimumScrollPosition() {
        return 0.0f;
    }

    protected float getMaximumScrollPosition() {
        return mSelectablesMidPoints[mSelectables.length - 1];
    }

    protected float[] getMidPoints() {
        return mSelectablesMidPoints;
    }

    protected int getSelection(float scrollPosition) {
        // Divides by the label spacing and rounds, then clamps into range. With a width of 300,
        // position 460 gives round(1.53) = 2, and -50 gives 0.
        int selection = Math.round(scrollPosition / (mWidth * LABEL_AND_WIDTH_RATIO));

        if (selection >= mSelectables.length) {
            selection = mSelectables.length - 1;
        }
        if (selection < 0) {
            selection = 0;
        }

        return selection;
    }

    protected float getMidPointDistance() {
        return mWidth * LABEL_AND_WIDTH_RATIO;
    }

    private void init() {
        mTheme = null;
        mWidth = 0;
        mHeight = 0;
        mScrollPosition = 0f;
        // Starts with no labels; mSelection is clamped to 0 even so.
        mSelectables = new String[0];
        mTextSize = (int) Utils.spToPx(DEFAULT_TEXT_SIZE_SP, getContext());
        mSelectablesMidPoints = calculateSelectableMidPoints(mSelectables.length, mWidth);
        mSelection = getSelection(mScrollPosition);
        mTargetSelection = mSelection;

        mDetector = new GestureDetector(getContext(), new SwipeSelectorGestureDetector(this));
        mDefaultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDefaultTextPaint.setTypeface(Utils.getTypeface(getContext()));
        mDefaultTextPaint.setTextAlign(Paint.Align.LEFT);
        mAnimator = new AnimationController(this);
        mSelectionChangedListener = null;
        mPositionChangedListener = null;
        // The arrows get their bounds and color filter later in initializePaints, once the size
        // and theme are known.
        mArrowLeft = getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_white_36dp);
        mArrowRight = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }

    private int getInitialWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int getInitialHeight(int measureSpec) {
        // For wrap_content the measure spec is ignored and the height is the padding plus the
        // default font size in pixels plus 3dp.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Padding plus the font size and an extra 3dp
            int animationBarSize = (int) Utils.dpToPx(3, getContext());
            int fontSize = (int) Utils.spToPx(DEFAULT_TEXT_SIZE_SP, getContext());
            return getPaddingTop() + getPaddingBottom() + animationBarSize + fontSize;
        }

        return MeasureSpec.getSize(measureSpec);
    }

    private void onSelectionChanged() {
        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(mSelection);
        }
    }

    private void drawLabels(Canvas canvas) {
        // Only the selected label is drawn; the others are never shown, even mid-swipe.
        String text = mSelectables[mSelection];
        float textMidPoint = mSelectablesMidPoints[mSelection];
        Point textStartOffset = getTextStartOffset(text, (int) mWidth, (int) mHeight, mTextPaint);

        double textAlpha = getTransparencyForPosition(mScrollPosition, textMidPoint, mWidth);
        Paint paint = getTransparentPaint(mTextPaint, textAlpha);

        // The label moves left as the scroll position grows past its midpoint, and is centered in
        // the content box when the two are equal.
        canvas.drawText(text,
                getPaddingLeft() + textStartOffset.x + textMidPoint - mScrollPosition,
                getPaddingTop() + textStartOffset.y,
                paint);
    }

    private void drawArrows(Canvas canvas) {
        drawLeftArrow(canvas);
        drawRightArrow(canvas);
    }

    private void drawLeftArrow(Canvas canvas) {
        mArrowLeft.draw(canvas);
    }

    private void drawRightArrow(Canvas canvas) {
        mArrowRight.draw(canvas);
    }

    private void initializePaints() {
        if (mTheme == null) {
            return;
        }

        // Copies the base paint each time, so the size and color set here never change
        // mDefaultTextPaint.
        mTextPaint = new Paint(mDefaultTextPaint);
        mTextPaint.setTextSize(mTextSize);

        setLeftArrowBounds();
        setRightArrowBounds();

        setColors();
    }

    private void setColors() {
        if (!arePaintsInitialized()) {
            return;
        }

        int textColor = mTheme.getColor(ThemeColor.FONT_PRIMARY);
        int arrowColor = mTheme.getColor(ThemeColor.FONT_SECONDARY);

        mTextPaint.setColor(textColor);
        mArrowLeft.setColorFilter(arrowColor, PorterDuff.Mode.MULTIPLY);
        mArrowRight.setColorFilter(arrowColor, PorterDuff.Mode.MULTIPLY);
    }

    private void setLeftArrowBounds() {
        // Each arrow is a square as tall as the content height, so the vertical offset is 0 at the
        // current ratio; it sits against the left padding.
        float iconSize = mHeight * ICON_HEIGHT_RATIO;
        int left = getPaddingLeft();
        int top = getPaddingTop() + (int) ((mHeight - iconSize) / 2);
        int right = left + (int) iconSize;
        int bottom = top + (int) iconSize;
        mArrowLeft.setBounds(left, top, right, bottom);
    }

    private void setRightArrowBounds() {
        float iconSize = mHeight * ICON_HEIGHT_RATIO;
        // Right arrow's right edge is the right edge of the content box.
        int base = getPaddingLeft() + (int) mWidth;
        int top = getPaddingTop() + (int) ((mHeight - iconSize) / 2);
        int right = base;
        int left = right - (int) iconSize;
        int bottom = top + (int) iconSize;
        mArrowRight.setBounds(left, top, right, bottom);
    }

    private boolean arePaintsInitialized() {
        return mTextPaint != null;
    }

    private float getClosestMidPoint(float offset) {
        // Scans in ascending order and returns the first midpoint within half a width, so a
        // position exactly halfway goes to the lower label.
        for (int i = 0; i < mSelectablesMidPoints.length; i++) {
            if (Math.abs(mSelectablesMidPoints[i] - offset) <= mWidth * LABEL_AND_WIDTH_RATIO / 2) {
                return mSelectablesMidPoints[i];
            }
        }

        // Outside every midpoint's range, negative positions snap to the first label and all
        // others to the last.
        if (offset < 0) {
            return 0;
        }

        return mSelectablesMidPoints[mSelectablesMidPoints.length - 1];
    }

    private static float[] calculateSelectableMidPoints(int numSelectables, float width) {
        // For three labels and a width of 300 this gives 0, 300 and 600.
        float[] points = new float[numSelectables];
        float pointDistance = width * LABEL_AND_WIDTH_RATIO;

        for (int i = 0; i < numSelectables; i++) {
            points[i] = i * pointDistance;
        }

        return points;
    }

    private static int getAlphaFromTransparency(double transparency) {
        return (int) Math.round(transparency * COLOR_RANGE);
    }

    private static double getTransparencyForPosition(float scrollPosition, float textMidPoint, float width) {
        // Opacity falls linearly to zero at 40% of the width. With a width of 500 the threshold is
        // 200, so a distance of 50 gives 0.75, about alpha 191.
        float thresholdPosition = width * TRANSPARENCY_AND_WIDTH_RATIO;
        float distanceToPosition = Math.abs(scrollPosition - textMidPoint);

        if (distanceToPosition > thresholdPosition) {
            return 0;
        } else {
            return 1 - (double) distanceToPosition / thresholdPosition;
        }
    }

    @SuppressWarnings("SameParameterValue")
    private Point getTextStartOffset(String text, int width, int height, Paint paint) {
        Rect textBounds = new Rect();
        // The rect first holds the box size; getTextBounds then overwrites it with the text's own
        // bounds.
        textBounds.set(0, 0, width, height);
        int boundsHeight = textBounds.height();
        int boundsWidth = textBounds.width();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        Point startPoint = new Point();
        // Centers the text width in the box, subtracting the left bearing because drawText starts
        // at the origin, not at the glyph edge.
        startPoint.x = boundsWidth / 2f - textBounds.width() / 2f - textBounds.left;
        // Places the baseline so the text's vertical middle sits at the box middle; bottom is the
        // part below the baseline.
        startPoint.y = boundsHeight / 2f + textBounds.height() / 2f - textBounds.bottom;

        return startPoint;
    }

    private boolean isScrollingOverBounds(float distanceX) {
        // True only when already at or beyond an end and the movement points further outward.
        if (mScrollPosition <= 0 && distanceX < 0
                || mScrollPosition >= getMaximumScrollPosition() && distanceX > 0) {
            return true;
        }

        return false;
    }

    private boolean isLeftArrow(float xPos, float yPos) {
        float margin = Utils.dpToPx(ARROW_CLICK_MARGIN_DP, getContext());
        // Only x is checked: the area runs from the view's left edge to 15dp past the arrow's
        // right edge, at any height.
        return xPos > 0 && xPos < mArrowLeft.getBounds().right + margin;
    }

    private boolean isRightArrow(float xPos, float yPos) {
        float margin = Utils.dpToPx(ARROW_CLICK_MARGIN_DP, getContext());
        // The area starts 15dp before the right arrow and runs to the view's full width, padding
        // included.
        return xPos > mArrowRight.getBounds().left - margin
                && xPos < getPaddingLeft() + mWidth + getPaddingRight();
    }

    private static Paint getTransparentPaint(Paint paint, double alpha) {
        int textColor = paint.getColor();
        int transparentTextColor = getTransparentColor(textColor, alpha);
        // A copy keeps mTextPaint's own color unchanged between frames.
        Paint result = new Paint(paint);
        result.setColor(transparentTextColor);

        return result;
    }

    private static int getTransparentColor(int color, double alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        
        // Keeps the RGB channels and replaces the original alpha with the computed one.
        return Color.argb(getAlphaFromTransparency(alpha), red, green, blue);
    }


    /**
     * Called only when a drag or animation step moves the scroll position onto a different label,
     * not by setSelection.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selection);
    }

    /**
     * Receives the raw scroll position in pixels after every scroll step and after setSelection.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(float position);
    }

    /**
     * Mutable float pair used for the text drawing offset.
     */
    private class Point {
        public float x;
        public float y;

        public Point() {}

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point(Point other) {
            x = other.x;
            y = other.y;
        }
    }
}
