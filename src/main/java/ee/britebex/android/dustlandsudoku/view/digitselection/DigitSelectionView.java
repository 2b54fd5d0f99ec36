package ee.britebex.android.dustlandsudoku.view.digitselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the 9 digit buttons and an erase button to be used for entering puzzle digits or pencil marks.
 */
public class DigitSelectionView extends View implements Themeable {

    private static final String TAG = DigitSelectionView.class.getSimpleName();

    // ================================================================================
    // Constants
    // ================================================================================

    private static final double BUTTON_GAP_RATIO = 6.666666666666667;
    /**
     * Text sizes are the button diameter divided by these ratios, so labels scale with the
     * buttons.
     */
    private static final double BUTTON_PRIMARY_FONT_RATIO = 1.8181818181818181;
    private static final double BUTTON_SECONDARY_FONT_RATIO = 4.3478260869565215;
    /**
     * Remaining count is this minus the used count, so it goes negative once a digit is used more
     * than this many times.
     */
    private static final int MAX_NUMBER_OF_ONE_DIGIT = 9;
    /**
     * Milliseconds; compared against System.currentTimeMillis() differences.
     */
    private static final long FADE_OUT_ACTIVE_DURATION = 150;
    private static final float BUTTON_STROKE_WIDTH_DP = 0.9f;
    private static final int NUMBER_OF_BUTTONS_IN_ROW = 5;
    private static final int NUMBER_OF_BUTTONS_IN_COLUMN = 2;
    private static final int NUMBER_OF_GAPS_IN_ROW = NUMBER_OF_BUTTONS_IN_ROW - 1;
    private static final int NUMBER_OF_GAPS_IN_COLUMN = NUMBER_OF_BUTTONS_IN_COLUMN - 1;
    /**
     * Must equal buttons per row times buttons per column and the length of the label, value and
     * index tables.
     */
    private static final int NUMBER_OF_BUTTONS = 10;

    private static final int BUTTON_ONE = 0;
    private static final int BUTTON_TWO = 1;
    private static final int BUTTON_THREE = 2;
    private static final int BUTTON_FOUR = 3;
    private static final int BUTTON_FIVE = 4;
    private static final int BUTTON_SIX = 5;
    private static final int BUTTON_SEVEN = 6;
    private static final int BUTTON_EIGHT = 7;
    private static final int BUTTON_NINE = 8;
    private static final int BUTTON_ERASE = 9;

    private static final char[] BUTTON_LABELS = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', 'X'};
    /**
     * Button index to digit; the erase button at index 9 reports 0.
     */
    private static final int[] BUTTON_VALUES = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
    /**
     * Digit to button index, the inverse of BUTTON_VALUES: digit 0 (erase) maps to 9, digit d to d
     * - 1.
     */
    private static final int[] DIGIT_INDEXES = new int[]{9, 0, 1, 2, 3, 4, 5, 6, 7, 8};

    // ================================================================================
    // Fields
    // ================================================================================

    /**
     * Theme object.
     */
    private Theme mTheme;

    /**
     * Translates touch events into methods.
     */
    private GestureDetector mDetector;

    /**
     * Defines whether the current digit buttons should display remaining digit counts.
     */
    private boolean mDoShowRemainingDigits;

    /**
     * Listens for digit buttons to be pressed.
     */
    private OnDigitSelectedListener mDigitSelectedListener;

    /**
     * Tells how many of each digit has been used.
     */
    private Map<Integer, Integer> mUsedDigits;

    /**
     * Hold the last active time of each button for fade out animation.
     */
    private long[] mLastActive;

    /**
     * The temporary active digit button index. This is used when a user taps on a button,
     * but doesn't remove the finger, which means that the button shouldn't actually be active
     * (and written in the puzzle yet), but it should have a highlight as if it was active.
     */
    private Integer mTempActiveDigitIndex;

    /**
     * This is the index of the last selected digit button. Null is interpreted as no button selected.
     */
    private Integer mActiveDigitIndex;

    /**
     * Tells whether digits' visual appearence and changes should be animated.
     */
    private boolean mAreAnimationsEnabled = true;

    /**
     * Paint for button border when digit is not active.
     */
    private Paint mIdleButtonPaint;

    /**
     * Paint for button border when digit is used.
     */
    private Paint mUsedButtonPaint;

    /**
     * Paint for active digit button highlight.
     */
    private Paint mActiveButtonPaint;

    /**
     * Paint for digit button border when the digit is <strong>active</strong> and <strong>used</strong>.
     */
    private Paint mActiveUsedButtonBorderPaint;

    /**
     * Paint for digit button highlight when the digit is <strong>active</strong> and <strong>used</strong>.
     */
    private Paint mActiveUsedButtonHighlightPaint;

    /**
     * Paint to free style any text that has no specific requirements.
     */
    private Paint mDefaultPrimaryTextPaint;

    /**
     * Paint to free style any text that has no specific requirements.
     */
    private Paint mDefaultSecondaryTextPaint;

    /**
     * Paint for primary text with a digit button when not active.
     */
    private Paint mIdlePrimaryTextPaint;

    /**
     * Paint for secondary text with a digit button when not active.
     */
    private Paint mIdleSecondaryTextPaint;

    /**
     * Paint for primary text with a digit button when active.
     */
    private Paint mActivePrimaryTextPaint;

    /**
     * Paint for secondary text with a digit button when active.
     */
    private Paint mActiveSecondaryTextPaint;

    /**
     * Paint for primary text with a digit button that has been used fully or more.
     */
    private Paint mUsedPrimaryTextPaint;

    /**
     * Paint for primary text with a digit button that has been used fully or more AND is active at the moment.
     */
    private Paint mActiveUsedPrimaryTextPaint;

    /**
     * The offset of the (0,0) digit button mid point, used to center the buttons within the view.
     */
    private Point mMidPointOffset;

    /**
     * Hold the view dimensions.
     */
    private float mWidth, mHeight;

    /**
     * Holds the coordinates of digit button mid point circles. It's easier to draw all circles once with
     * mid points inside a loop.
     */
    private Point[] mButtonMidPoints;

    /**
     * The diameter of the circle segment for a drawn button; needed to determine touch event on a button.
     */
    private float mButtonDiameter;

    /**
     * Distance between two button circle segments; needed to determine button touch events on edges.
     */
    private float mButtonDistance;

    // ================================================================================
    // Constructors
    // ================================================================================

    public DigitSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // ================================================================================
    // Overrides
    // ================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given whatever the mode, and setMeasuredDimension below
        // replaces the size chosen here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Sets diameter, gap and centering offset; the mid points below depend on all three, so
        // the order matters.
        calculateParameters(width, height);
        calculateButtonMidPoints();

        Typeface regularTypeface = Utils.getTypeface(getContext());
        Typeface boldTypeface = Utils.getFatTypeface(getContext());

        // Text sizes derive from the diameter just computed, so they must come after
        // calculateParameters.
        float primaryTextSize = mButtonDiameter / (float) BUTTON_PRIMARY_FONT_RATIO;
        float secondaryTextSize = mButtonDiameter / (float) BUTTON_SECONDARY_FONT_RATIO;

        // The theme must already be set, because the default paint takes its color from it. These
        // must be assigned before initializePaints, which copies them and whose setColors call
        // checks this field.
        mDefaultPrimaryTextPaint = getDefaultTextPaint(primaryTextSize, boldTypeface);
        mDefaultSecondaryTextPaint = getDefaultTextPaint(secondaryTextSize, regularTypeface);

        // Paints are rebuilt on every measure, and setColors reapplies the current theme to them.
        initializePaints();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawButtons(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP bypasses the detector so the temporary highlight always ends when the finger
        // lifts, or when a parent takes the gesture over.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onFingerLifted();
            return true;
        }

        return mDetector.onTouchEvent(event);
    }

    @Override
    public void setTheme(Theme theme) {
        mTheme = theme;
        setColors();
        invalidate();
    }

    @Override
    public Theme getTheme() {
        return mTheme;
    }

    // ================================================================================
    // Callbacks
    // ================================================================================

    void onFingerLifted() {

        if (mTempActiveDigitIndex != null) {
            // Stamping the release time starts this button's fade-out from the moment of lifting.
            mLastActive[mTempActiveDigitIndex] = System.currentTimeMillis();
        }

        mTempActiveDigitIndex = null;
        startFadeOutThread();
    }

    void onTouch(float x, float y) {

        Integer button = getButton(x, y);

        if (button != null) {
            // While the button stays pressed, isButtonActive takes precedence over this timestamp,
            // so it does not fade yet.
            mLastActive[button] = System.currentTimeMillis();
        }

        if (button != null) {
            mTempActiveDigitIndex = button;
            // The listener is called on touch down and must be set before any touch lands on a
            // button.
            onDigitSelected(button);
            postInvalidate();
        }
    }

    // ================================================================================
    // Utils
    // ================================================================================

    private void init() {

        // All zeros means every button was last active long ago, so none fades at start.
        mLastActive = new long[NUMBER_OF_BUTTONS];
        mTheme = null;
        mDetector = new GestureDetector(getContext(), new DigitSelectionGestureDetector(this));
        mUsedDigits = new HashMap<>();
        mDefaultPrimaryTextPaint = null;
        // Zero until the first measure computes the real centering offset.
        mMidPointOffset = new Point(0, 0);
    }

    /**
     * When set to true, the view will add remaining digit counters below the digits on the buttons.
     */
    public void setShowRemainingDigits(boolean showDigitCounters) {
        this.mDoShowRemainingDigits = showDigitCounters;
    }

    /**
     * Sets the map of how many of each digit has been used.
     *
     * @param usedDigits Map with keys being digits and values - how many of each has been used.
     */
    public void setUsedDigits(Map<Integer, Integer> usedDigits) {
        // A null map is accepted; getRemainingDigits then returns 0 and no counters are drawn.
        mUsedDigits = usedDigits;
        postInvalidate();
    }

    /**
     * Sets the digit title selection listener.
     */
    public void setOnDigitSelectedListener(OnDigitSelectedListener digitSelectedListener) {
        this.mDigitSelectedListener = digitSelectedListener;
    }

    /**
     * Sets the active digit. This is the button that gets displayed "active".
     *
     * @param digit A digit (0..9, 0 being the erase button) or null if you don't want a button to be active.
     */
    public void setActiveDigit(Integer digit) {

        // handle incorrect digit
        if (digit != null && (digit < 0 || digit >= NUMBER_OF_BUTTONS)) {
            throw new InvalidParameterException("Non-existing digit: " + digit);
        }

        // previously active digit fades out
        if (mActiveDigitIndex != null) {
            // The previously active button fades out from now. If the same digit is set again,
            // isButtonActive keeps it fully drawn anyway.
            mLastActive[mActiveDigitIndex] = System.currentTimeMillis();
            startFadeOutThread();
        }

        if (digit == null) {
            mActiveDigitIndex = null;
        } else {
            // Digit 0 selects the erase button at index 9.
            mActiveDigitIndex = DIGIT_INDEXES[digit];
        }

        postInvalidate();
    }

    /**
     * Returns the last active digit pressed.
     *
     * @return The last active digit that was pressed OR null if no digit is active.
     */
    public Integer getActiveDigit() {
        if (mActiveDigitIndex == null) {
            return null;
        }
        // Returns 0 when the erase button is active.
        return BUTTON_VALUES[mActiveDigitIndex];
    }

    /**
     * Sets whether animations are enabled (for fade-out effects for example).
     */
    public void setAnimationsEnabled(boolean areEnabled) {
        mAreAnimationsEnabled = areEnabled;
    }

    /**
     * Tells whether animations are enabled (for fade-out effects for example).
     */
    public boolean areAnimationsEnabled() {
        return mAreAnimationsEnabled;
    }

    /**
     * Executes when a digit is pressed and calls the listener.
     *
     * @param digitButton Pressed digit button index (0..8 for digits 1..9, the erase button is 9).
     */
    private void onDigitSelected(int digitButton) {
        int digit = BUTTON_VALUES[digitButton];
        mDigitSelectedListener.onDigitSelected(digit);
    }

    /**
     * Calculates the coordinates of circle mid points. Rows and columns have the same gap between them.
     */
    private void calculateButtonMidPoints() {

        // Indices 0 to 4 form the top row (digits 1 to 5), and 5 to 9 the bottom row (6 to 9 and
        // erase).
        mButtonMidPoints = new Point[NUMBER_OF_BUTTONS];
        float radius = mButtonDiameter / 2;

        Point firstRowMidPoint = new Point();
        firstRowMidPoint.x = getPaddingLeft() + radius + mMidPointOffset.x;
        firstRowMidPoint.y = getPaddingTop() + radius + mMidPointOffset.y;

        Point midPoint = new Point(firstRowMidPoint);

        // iterator for buttons
        int buttonIndex = 0;

        for (int i = 0; i < NUMBER_OF_BUTTONS_IN_ROW; i++) {

            mButtonMidPoints[buttonIndex] = new Point(midPoint);
            // Adjacent centers are one diameter plus one gap apart, horizontally and vertically.
            midPoint.x += mButtonDiameter + mButtonDistance;
            buttonIndex++;
        }

        float shift = mButtonDiameter + mButtonDistance;
        firstRowMidPoint.y += shift;
        midPoint = new Point(firstRowMidPoint);
        for (int i = 0; i < NUMBER_OF_BUTTONS_IN_ROW; i++) {

            mButtonMidPoints[buttonIndex] = new Point(midPoint);
            midPoint.x += mButtonDiameter + mButtonDistance;
            buttonIndex++;
        }
    }

    /**
     * Calculates the button diameter so that the buttons fit into the view bounds.
     */
    private float calculateButtonDiameter(float width, float height) {

        // Five diameters plus four gaps of diameter/R fill the width, so d = w*R / (5R + 4). With
        // the given R and w = 1000, d ≈ 178.57 and the gap ≈ 26.79: 5*178.57 + 4*26.79 = 1000.
        float buttonDiameter = (float) (width * BUTTON_GAP_RATIO
                / (NUMBER_OF_BUTTONS_IN_ROW * BUTTON_GAP_RATIO + NUMBER_OF_GAPS_IN_ROW));
        float buttonDistance = calculateButtonDistance(buttonDiameter);
        float buttonAreaHeight = NUMBER_OF_BUTTONS_IN_COLUMN * buttonDiameter + buttonDistance * NUMBER_OF_GAPS_IN_COLUMN;

        // On equality it falls through to the height formula, which then yields the same diameter.
        if (buttonAreaHeight < height) {
            return buttonDiameter;
        }

        // if the buttons don't fit in height, calculate the diameter from the height
        buttonDiameter = (float) (height * BUTTON_GAP_RATIO
                / (NUMBER_OF_BUTTONS_IN_COLUMN * BUTTON_GAP_RATIO + NUMBER_OF_GAPS_IN_COLUMN));

        return buttonDiameter;
    }

    /**
     * Calculates width and height of the view and the button sizes.
     */
    private void calculateParameters(int width, int height) {
        // Sizes exclude padding; mid points add the left and top padding back.
        mWidth = width - getPaddingLeft() - getPaddingRight();
        mHeight = height - getPaddingTop() - getPaddingBottom();

        mButtonDiameter = calculateButtonDiameter(mWidth, mHeight);
        mButtonDistance = calculateButtonDistance(mButtonDiameter);
        mMidPointOffset = calculateMidPointOffset();
    }

    /**
     * Calculates the offset of the (0,0) digit button midpoint that centers
     * the button area within the view.
     */
    private Point calculateMidPointOffset() {

        Point result = new Point();
        float buttonAreaWidth = getButtonAreaWidth();
        float buttonAreaHeight = getButtonAreaHeight();

        // Splits the leftover space evenly; on the axis that limited the diameter this is about
        // zero.
        result.x = (mWidth - buttonAreaWidth) / 2;
        result.y = (mHeight - buttonAreaHeight) / 2;

        return result;
    }

    private float getButtonAreaWidth() {
        return mButtonDiameter * NUMBER_OF_BUTTONS_IN_ROW + mButtonDistance * NUMBER_OF_GAPS_IN_ROW;
    }

    private float getButtonAreaHeight() {
        return mButtonDiameter * NUMBER_OF_BUTTONS_IN_COLUMN + mButtonDistance * NUMBER_OF_GAPS_IN_COLUMN;
    }

    /**
     * Draws the buttons on bound canvas. If a button is active,
     * the corresponding paints are used.
     *
     * @param canvas Canvas to draw on.
     */
    private void drawButtons(Canvas canvas) {

        float radius = mButtonDiameter / 2;

        Paint border;
        Paint highlight;
        Paint secondaryText;
        Paint primaryText;
        ButtonPaints paints;

        for (int i = 0; i < mButtonMidPoints.length; i++) {

            int remainingDigits = getRemainingDigits(i);

            // Active (set or temporarily pressed) wins over fading, and fading wins over idle.
            if (isButtonActive(i)) {

                paints = getActivePaints();

            } else if (isFadingOut(i)) {

                float fadeOutProgress = getFadeOutProgress(i);
                // Decelerating, so most of the fade happens early.
                float transition = new DecelerateInterpolator().getInterpolation(fadeOutProgress);
                paints = getFadeOutPaints(transition);

            } else {
                paints = getInacivePaints();
            }

            primaryText = paints.primaryText;
            border = paints.border;
            secondaryText = paints.secondaryText;
            highlight = paints.highlight;

            Point point = mButtonMidPoints[i];

            // The highlight is drawn after the border and fills over it. Active buttons have no
            // border, and idle ones have no highlight.
            drawBorder(canvas, point, radius, border);
            drawHighlight(canvas, point, radius, highlight);
            drawPrimaryLabel(canvas, String.valueOf(BUTTON_LABELS[i]), point, primaryText);

            // we don't want to write redundant counters on the last button as it's the delete button
            if (mDoShowRemainingDigits && i < mButtonMidPoints.length - 1 && remainingDigits != 0) { // zero means that all are used
                String digitCount = remainingDigits < 0 ? Math.abs(remainingDigits) + "+" : String.valueOf(remainingDigits);
                drawSecondaryLabel(canvas, digitCount, point, secondaryText);
            }
        }
    }

    private void drawHighlight(Canvas canvas, Point point, float radius, Paint highlight) {

        if (highlight == null) {
            return;
        }

        canvas.drawCircle(point.x, point.y, radius, highlight);
    }

    private void drawBorder(Canvas canvas, Point point, float radius, Paint border) {

        if (border == null) {
            return;
        }

        float borderWidth = Utils.dpToPx(BUTTON_STROKE_WIDTH_DP, getContext());
        // A stroke is centered on the path, so insetting the radius by half the stroke width keeps
        // the whole border inside the button circle.
        canvas.drawCircle(point.x, point.y, radius - borderWidth / 2, border);
    }

    /**
     * Returns the button paints for active buttons.
     */
    private ButtonPaints getActivePaints() {

        ButtonPaints paints = new ButtonPaints();

        paints.highlight = mActiveButtonPaint;
        paints.border = null;
        paints.primaryText = mActivePrimaryTextPaint;
        paints.secondaryText = mActiveSecondaryTextPaint;

        return paints;
    }

    /**
     * Returns the button paints for active, but fading out transition for non-active buttons.
     *
     * @param transition The current progress of fading-out: from 0 to 1 (where 1 means it's completed
     *                   and 0 means it hasn't made a single step yet).
     */
    private ButtonPaints getFadeOutPaints(float transition) {

        ButtonPaints paints = new ButtonPaints();

        // Copies are made per frame so the shared paints keep their full alpha and colors.
        paints.highlight = new Paint(mActiveButtonPaint);
        // Alpha runs from 255 at the start of the fade to 0 at its end.
        paints.highlight.setAlpha(getAlphaInt(1 - transition));

        paints.border = mIdleButtonPaint;

        paints.primaryText = new Paint(mActivePrimaryTextPaint);
        // Weight 1 - transition goes to the active color, so text moves from the active color to
        // the idle one. Color.rgb makes the result opaque, dropping any theme alpha.
        int primaryTextColor = combineColors(
                mIdlePrimaryTextPaint.getColor(),
                mActivePrimaryTextPaint.getColor(),
                1 - transition);
        paints.primaryText.setColor(primaryTextColor);

        paints.secondaryText = new Paint(mActiveSecondaryTextPaint);
        int secondaryTextColor = combineColors(
                mIdleSecondaryTextPaint.getColor(),
                mActiveSecondaryTextPaint.getColor(),
                1 - transition);
        paints.secondaryText.setColor(secondaryTextColor);

        return paints;
    }

    /**
     * Returns the button paints for non-active buttons.
     */
    private ButtonPaints getInacivePaints() {

        ButtonPaints paints = new ButtonPaints();

        paints.highlight = null;
        paints.border = mIdleButtonPaint;
        paints.primaryText = mIdlePrimaryTextPaint;
        paints.secondaryText = mIdleSecondaryTextPaint;

        return paints;
    }

    /**
     * Gets the flag showing is the given button active.
     */
    private boolean isButtonActive(int buttonIndex) {

        if (mActiveDigitIndex != null && buttonIndex == mActiveDigitIndex) {
            return true;
        }

        if (mTempActiveDigitIndex != null && buttonIndex == mTempActiveDigitIndex) {
            return true;
        }

        return false;
    }

    /**
     * Returns the given button's number of remaining digits.
     */
    private int getRemainingDigits(int buttonIndex) {
        if (mUsedDigits == null) {
            return 0;
        }

        // Keys are digit values, not button indices.
        Integer insertedDigits = mUsedDigits.get(BUTTON_VALUES[buttonIndex]);

        if (insertedDigits == null) {
            insertedDigits = 0;
        }

        return MAX_NUMBER_OF_ONE_DIGIT - insertedDigits;
    }

    /**
     * Draws the primary label on the canvas.
     *
     * @param canvas the canvas to draw on
     * @param text   the text to draw
     * @param point  the point of origin
     * @param paint  the paint to use
     */
    private void drawPrimaryLabel(Canvas canvas, String text, Point point, Paint paint) {

        if (paint == null) {
            return;
        }

        float radius = mButtonDiameter / 2;
        int width = (int) mButtonDiameter;
        int height = (int) mButtonDiameter;
        Point offset = getTextStartOffset(text, width, height, paint);
        Point startPoint = new Point(point);
        startPoint.x = point.x - radius + offset.x;
        startPoint.y = point.y - radius + offset.y;
        canvas.drawText(text, startPoint.x, startPoint.y, paint);
    }

    /**
     * Draws the secondary label on the canvas.
     *
     * @param canvas the canvas to draw on
     * @param text   the text to draw
     * @param point  the center coordinates of the button to draw on
     * @param paint  the paint to use
     */
    private void drawSecondaryLabel(Canvas canvas, String text, Point point, Paint paint) {

        if (paint == null) {
            return;
        }

        float radius = mButtonDiameter / 2;
        int width = (int) mButtonDiameter;
        // The counter box spans 74% to 94% of the diameter down from the button's top edge.
        int height = (int) (mButtonDiameter * 0.2f);
        Point offset = getTextStartOffset(text, width, height, paint);
        Point startPoint = new Point(point);
        startPoint.x = point.x - radius + offset.x;
        startPoint.y = point.y - radius + mButtonDiameter * 0.74f + offset.y;
        canvas.drawText(text, startPoint.x, startPoint.y, paint);
    }

    /**
     * Gets the start point where the text can be drawn.
     *
     * @param text   the text to draw
     * @param width  the width of the drawing area
     * @param height the height of the drawing area
     * @param paint  the paint to use
     */
    private Point getTextStartOffset(String text, int width, int height, Paint paint) {
        Rect bounds = new Rect();
        // Box dimensions are read before getTextBounds overwrites bounds with the text's own
        // extent.
        bounds.set(0, 0, width, height);

        int boundsHeight = bounds.height();
        int boundsWidth = bounds.width();

        paint.getTextBounds(text, 0, text.length(), bounds);

        Point result = new Point();
        // Subtracting bounds.left cancels the glyph's side bearing so the ink, not the advance
        // box, is centered.
        result.x = boundsWidth / 2f - bounds.width() / 2f - bounds.left;
        // Gives the baseline that centers the ink vertically. For a 100 px box and text bounds top
        // -40, bottom 0: 50 + 20 - 0 = 70, so the ink spans 30 to 70.
        result.y = boundsHeight / 2f + bounds.height() / 2f - bounds.bottom;

        return result;
    }

    private Paint getDefaultTextPaint(float textSize, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTheme.getColor(ThemeColor.FONT_PRIMARY));
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    /**
     * Checks whether the touch happened within any of the buttons. If yes,
     * returns the index of it.
     *
     * @param x The X coordinate of a touch event.
     * @param y The Y coordinate of a touch event.
     * @return The index of the corresponding button or null if no button touched.
     */
    private Integer getButton(float x, float y) {

        for (int i = 0; i < mButtonMidPoints.length; i++) {

            Point midPoint = mButtonMidPoints[i];
            float radius = mButtonDiameter / 2;
            // Strictly inside the circle counts; touches in the gaps between buttons hit nothing.
            boolean isHit = (x - midPoint.x) * (x - midPoint.x) +
                    (y - midPoint.y) * (y - midPoint.y) < radius * radius;

            if (isHit) {
                return i;
            }
        }

        // didn't land in any of the buttons
        return null;
    }

    /**
     * Applies the theme colors to the paints.
     */
    private void setColors() {

        // Paints exist only after the first measure; until then setTheme just stores the theme and
        // initializePaints applies it later.
        if (!arePaintsInitialized()) {
            return;
        }

        mActiveUsedPrimaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_ACTIVE));
        mActiveUsedButtonHighlightPaint.setColor(mTheme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
        mActiveUsedButtonBorderPaint.setColor(mTheme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
        mActivePrimaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_ACTIVE));
        mActiveSecondaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_ACTIVE));
        mUsedPrimaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_PRIMARY));
        mIdlePrimaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_PRIMARY));
        mIdleSecondaryTextPaint.setColor(mTheme.getColor(ThemeColor.FONT_SECONDARY));
        mIdleButtonPaint.setColor(mTheme.getColor(ThemeColor.BORDER_IDLE));
        mActiveButtonPaint.setColor(mTheme.getColor(ThemeColor.HIGHLIGHT_ACTIVE));
        mUsedButtonPaint.setColor(mTheme.getColor(ThemeColor.BORDER_IDLE));
    }

    /**
     * Initialize all paints.
     */
    private void initializePaints() {

        float strokeWidth = Utils.dpToPx(BUTTON_STROKE_WIDTH_DP, getContext());

        // paint for digit in an active & used button
        mActiveUsedPrimaryTextPaint = new Paint(mDefaultPrimaryTextPaint);

        // paint for digit in a non-active button
        mIdlePrimaryTextPaint = new Paint(mDefaultPrimaryTextPaint);

        // paint for remaining digit count in a non-active button
        mIdleSecondaryTextPaint = new Paint(mDefaultSecondaryTextPaint);

        // paint for digit in an active button
        mActivePrimaryTextPaint = new Paint(mDefaultPrimaryTextPaint);

        // paint for remaining digit count in an active button
        mActiveSecondaryTextPaint = new Paint(mDefaultSecondaryTextPaint);

        // paint for digit in a used button
        mUsedPrimaryTextPaint = new Paint(mDefaultPrimaryTextPaint);

        // border around a button that's used and active at the same time
        mActiveUsedButtonBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mActiveUsedButtonBorderPaint.setStyle(Paint.Style.STROKE);

        // highlight for a button that's used and active at the same time
        mActiveUsedButtonHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // border for a non-active button
        mIdleButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only border paints are strokes; highlight paints use the default fill style.
        mIdleButtonPaint.setStyle(Paint.Style.STROKE);
        mIdleButtonPaint.setStrokeWidth(strokeWidth);

        // highlight for a button when active
        mActiveButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // border for a used button
        mUsedButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUsedButtonPaint.setStyle(Paint.Style.STROKE);
        mUsedButtonPaint.setStrokeWidth(strokeWidth);

        setColors();
    }

    /**
     * @return true if the paints have been initialized in {@link #onMeasure(int, int)}, which means
     * that their colors can already be set.
     */
    private boolean arePaintsInitialized() {
        return mDefaultPrimaryTextPaint != null;
    }

    /**
     * Converts a fraction to 0..255 integer that can be used for setAlpha method.
     */
    private int getAlphaInt(float fraction) {
        // Truncates: 0.5 gives 127, 1 gives 255.
        return (int) (fraction * 255);
    }

    /**
     * Calculates the progress of fading out button transition. 0 indicates the initial state, 1 - final.
     */
    private float getFadeOutProgress(int buttonIndex) {

        // Clamped below to 0..1 so a timestamp in the future or far past can't push alpha or color
        // weights out of range.
        double deltaTime = System.currentTimeMillis() - mLastActive[buttonIndex];
        double fraction = deltaTime / FADE_OUT_ACTIVE_DURATION;

        if (fraction > 1) {
            return 1;
        }

        if (fraction < 0) {
            return 0;
        }

        return (float) fraction;
    }

    /**
     * Tells whether the given button had been deselected recently and its fading out is yet to be finished.
     */
    private boolean isFadingOut(int buttonIndex) {
        // With animations off nothing counts as fading, so a deselected button drops straight to
        // its idle look.
        return mAreAnimationsEnabled && System.currentTimeMillis() - mLastActive[buttonIndex] < FADE_OUT_ACTIVE_DURATION;
    }

    /**
     * Asks are there any buttons that are currently in the process of deselection animation.
     */
    private boolean isAnyButtonFadingOut() {

        for (int i = 0; i < NUMBER_OF_BUTTONS; i++) {
            if (isFadingOut(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mixes two colors; the second color gets the weight part2, the first one the rest.
     */
    private int combineColors(int color1, int color2, float part2) {

        float part1 = 1 - part2;

        int r = (int) (Color.red(color1) * part1 + Color.red(color2) * part2);
        int g = (int) (Color.green(color1) * part1 + Color.green(color2) * part2);
        int b = (int) (Color.blue(color1) * part1 + Color.blue(color2) * part2);

        return Color.rgb(r, g, b);
    }

    /**
     * Calculates gap between digit buttons.
     */
    private float calculateButtonDistance(float buttonDiameter) {
        return buttonDiameter / (float) BUTTON_GAP_RATIO;
    }

    /**
     * Starts the thread that initiates the fading-out animation. When the animation is done it
     * finishes the thread as well.
     */
    private void startFadeOutThread() {

        // Each call starts its own thread, which redraws about every 12 ms while any button fades.
        // It ends with one last redraw so the idle state is drawn; postInvalidate is usable from a
        // non-UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAnyButtonFadingOut()) {
                    postInvalidate();
                    try {
                        Thread.sleep(12);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                postInvalidate();
            }
        }).start();
    }

    // ================================================================================
    // Interfaces
    // ================================================================================

    /**
     * Listener to handle digit button selections.
     */
    public interface OnDigitSelectedListener {

        void onDigitSelected(int digit);
    }

    // ================================================================================
    // Inner Classes
    // ================================================================================

    /**
     * This is a custom Point type to reduce number of conversions with floats.
     */
    private static class Point {
        /**
         * Float coordinates, unlike android.graphics.Point, so sizes derived from the diameter
         * need no rounding.
         */
        public float x, y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point(Point point) {
            this.x = point.x;
            this.y = point.y;
        }
    }

    /**
     * A wrapper object to merge paints to use for a digit button.
     */
    private static class ButtonPaints {
        /**
         * A null border or highlight makes the draw helpers skip that part.
         */
        public Paint primaryText;
        public Paint secondaryText;
        public Paint border;
        public Paint highlight;
    }
}
