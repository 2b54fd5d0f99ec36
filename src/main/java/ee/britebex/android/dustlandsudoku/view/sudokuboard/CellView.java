/*
 * Draws one sudoku board cell on a Canvas: an optional highlight circle centred in the square
 * cell, then either one digit or up to three lines of small pencil digits. Setters record the
 * digit, lock, highlight and pencil data, and draw() picks between a plain render and an animated
 * one. Animation compares this cell with a previous copy given to setPreviousCell. isCollapse
 * picks the style, an animate call creates a CellAnimator, and while it runs draw() blends the old
 * and new digit or highlight. Paints come from a shared SudokuBoardPaints, which must be set
 * before setDigit or drawing because both read it.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class CellView {
    private static final String TAG = CellView.class.getSimpleName();
    /**
     * Digit font size is cell width divided by this, the same ratio SudokuBoardPaints uses, so a
     * cell 90 wide gets text of size 50.
     */
    private static final float CELL_FONT_RATIO = 1.8f;
    /**
     * Pencil text size is cell width divided by this and truncated to an int, so a cell 90 wide
     * gets pencil digits of size 23.
     */
    private static final float CELL_PENCIL_FONT_RATIO = 3.9f;
    /**
     * The highlight circle's diameter is cell width divided by this; because the ratio is above 1,
     * the circle sits inside the cell.
     */
    private static final float CELL_HIGHLIGHT_RATIO = 1.147058823529412f;
    private static final int PENCIL_TOP_LINE_DIGITS = 2;
    /**
     * Pencil values fill the lines from the end of the list: the last two go to the bottom line,
     * the four before them to the middle line, and any earlier ones to the top line.
     */
    private static final int PENCIL_MIDDLE_LINE_DIGITS = 4;
    private static final int PENCIL_BOTTOM_LINE_DIGITS = 2;
    private static final int PENCIL_MAX_DIGITS = PENCIL_TOP_LINE_DIGITS + PENCIL_MIDDLE_LINE_DIGITS + PENCIL_BOTTOM_LINE_DIGITS;
    /**
     * Line ids passed to getPencilLineIndexes to select which slice of the pencil values to draw.
     */
    private static final int PENCIL_LINE_TOP = 0;
    private static final int PENCIL_LINE_MIDDLE = 1;
    private static final int PENCIL_LINE_BOTTOM = 2;

    // The TOP LEFT point of the cell
    private Point mTopLeft;
    /**
     * Side length of the cell; the cell is square, so this serves as both width and height.
     */
    private float mWidth;
    private boolean mIsLocked;
    /**
     * 0 means empty; only values 1 to 9 produce drawn text.
     */
    private int mDigit;
    private Highlight mHighlight;
    /**
     * Baseline offset from mTopLeft that centres the current digit, cached by setDigit and read by
     * drawDigit.
     */
    private Point mDigitOffset;
    private boolean mIsPencil;
    /**
     * May be null, in which case no pencil digits are drawn.
     */
    private List<Integer> mPencilValues;
    /**
     * Shared with other cells; the paint getters dereference it without a null check.
     */
    private SudokuBoardPaints mPaints;
    /**
     * Null until one of the animate methods runs; each of those calls replaces it with a new
     * animator.
     */
    private CellAnimator mAnimator;
    // This is only needed for the animation.
    private CellView mPreviousCell;

    /**
     * The cell starts empty, unlocked, unhighlighted and not in pencil mode; setPaints must be
     * called before drawing.
     */
    CellView(Point topLeft, float width) {
        mTopLeft = topLeft;
        mWidth = width;
        mIsLocked = false;
        mDigit = 0;
        mHighlight = Highlight.NONE;
        mDigitOffset = null;
        mIsPencil = false;
        mPencilValues = null;
        mAnimator = null;
    }

    public void setLocked(boolean isLocked) {
        mIsLocked = isLocked;
    }

    public void setPaints(SudokuBoardPaints paints) {
        mPaints = paints;
    }

    /**
     * The offset is measured with the paint for the current lock and highlight state, so setPaints
     * must already have been called. Digits outside 1 to 9 leave the old offset in place, and
     * drawDigit never reads it for such values.
     */
    public void setDigit(int digit) {
        mDigit = digit;
        String digitString = getDigitString();
        if (digitString == null) {
            return;
        }
        mDigitOffset = getTextStartOffset(digitString, getDigitPaint());
    }

    public int getDigit() {
        return mDigit;
    }

    public void setHighlight(Highlight mode) {
        mHighlight = mode;
    }

    public Highlight getHighlight() {
        return mHighlight;
    }

    public void setIsPencil(boolean isPencil) {
        mIsPencil = isPencil;
    }

    public boolean isPencil() {
        return mIsPencil;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setPreviousCell(CellView previous) {
        // Don't want it to recursively go backwards.
        if (previous != null) {
            // Clearing the given cell's own link means comparisons and drawing only ever look one
            // state back.
            previous.setPreviousCell(null);
        }
        mPreviousCell = previous;
    }

    public CellView getPreviousCell() {
        return mPreviousCell;
    }

    public void setPencilValues(List<Integer> values) {
        mPencilValues = values;
    }

    /**
     * Check, whether this cell (presumably from the result of a copy) has a
     * different highlight then what the previous cell was. This is only so that
     * we know to animate the transition between these two highlight modes.
     */
    public boolean hasHighlightChanged() {
        boolean hasChanged = false;
        if (mPreviousCell != null) {
            // If the "locked" status has changed, the return true
            if (mPreviousCell.isLocked() != isLocked()) {
                return true;
            }

            hasChanged = (mHighlight != mPreviousCell.getHighlight());
        } else {
            // With no previous copy, any highlight counts as a change, including a locked cell
            // with NONE, since isHighlighted treats locked cells as highlighted.
            hasChanged = isHighlighted();
        }
        return hasChanged;
    }

    /**
     * Check, whether this cell (presumably from the result of a copy) has a
     * digit that is different then in the previous cell.
     */
    public boolean hasDigitChanged() {
        boolean hasChanged = false;
        if (mPreviousCell != null) {
            hasChanged = (mDigit != mPreviousCell.getDigit());
        } else {
            // With no previous copy, any digit other than 0 counts as new.
            hasChanged = (mDigit != 0);
        }
        return hasChanged;
    }

    public List<Integer> getPencilValues() {
        return mPencilValues;
    }

    public void animate(CellView neighbour) {
        // Next to the selected cell the animation starts at once; elsewhere it waits a random
        // delay from 0 to 200 inclusive, so a group of cells does not move in lockstep.
        long delay = neighbour.mHighlight == Highlight.SELECTED ? 0 : getRandomOffset();
        animateWithDelay(delay);
    }

    public void animateWithoutDelay() {
        animateWithDelay(0L);
    }

    public void animateWithDelay(long delay) {
        // Only collapse is tested; every other transition, including no change, animates as an
        // expand.
        CellAnimator.Style style = isCollapse() ? CellAnimator.Style.COLLAPSE : CellAnimator.Style.EXPAND;
        // The arguments reuse the highlight diameter and digit font size that drawRaw uses at
        // rest, along with the cell width scaled by 1.07.
        CellAnimatorArgs args = new CellAnimatorArgs(mWidth * 1.07f, mWidth / CELL_HIGHLIGHT_RATIO, mWidth / CELL_FONT_RATIO, style, delay);
        mAnimator = new CellAnimator(args);
    }

    public void animatePlaced() {
        // Placing a digit uses the PLACED style with no delay and a slightly larger width scale
        // than animateWithDelay.
        CellAnimatorArgs args = new CellAnimatorArgs(mWidth * 1.09f, mWidth / CELL_HIGHLIGHT_RATIO, mWidth / CELL_FONT_RATIO, CellAnimator.Style.PLACED, 0L);
        mAnimator = new CellAnimator(args);
    }

    public boolean isAnimationEnabled() {
        if (mAnimator == null) {
            return false;
        }
        // An animator that has finished counts as disabled, which is the same test draw uses to
        // fall back to plain rendering.
        return mAnimator.isRunning();
    }

    public void draw(Canvas canvas) {
        // The choice is made on every frame: once the animator stops running, drawRaw takes over
        // even though mAnimator is not cleared.
        if (mAnimator != null && mAnimator.isRunning()) {
            if (isDigitAnimation()) {
                animateDigit(canvas);
            } else {
                animateHighlight(canvas);
            }
        } else {
            drawRaw(canvas);
        }
    }

    private boolean isDigitAnimation() {
        // A PLACED animation on an unhighlighted cell is a digit animation. Otherwise the cell
        // needs no circle on either side of the transition: a previous unlocked NONE cell and a
        // current unlocked NONE cell give true, while a previous SELECTED cell gives false.
        if (mAnimator != null && mAnimator.getStyle() == CellAnimator.Style.PLACED && !isHighlighted()) {
            return true;
        }
        if (mPreviousCell != null) {
            return !mPreviousCell.isHighlighted() && !isHighlighted();
        }
        return !isHighlighted();
    }

    private void animateDigit(Canvas canvas) {
        if (!mIsPencil) {
            // When collapsing away from a previous copy, the old digit is the one that shrinks, so
            // it is drawn instead of the current digit.
            String digitString = (mAnimator.getStyle() == CellAnimator.Style.COLLAPSE && mPreviousCell != null) ? mPreviousCell.getDigitString() : getDigitString();
            drawAnimatedDigit(canvas, digitString);
        } else {
            // Pencil values are drawn at their resting size; only plain digits use the animator's
            // font size and alpha.
            drawAnimatedPencilValues(canvas, this);
        }
    }

    private void drawAnimatedPencilValues(Canvas canvas, CellView cell) {
        // The copy keeps drawPencilLines from changing the text size of the shared paint.
        Paint copyPaint = new Paint(getDigitPaint());
        drawPencilLines(canvas, copyPaint, mWidth, cell);
    }

    private void animateHighlight(Canvas canvas) {
        // The background is the end state that the moving circle sits over. A collapse draws the
        // new state under the shrinking old circle, and an expand draws the old state under the
        // growing new one.
        if (mPreviousCell != null) {
            if (mAnimator.getStyle() == CellAnimator.Style.COLLAPSE) {
                drawRaw(canvas);
            } else {
                mPreviousCell.drawRaw(canvas);
            }
        }
        drawAnimatedHighlight(canvas);
        // For the first quarter of the animation the previous content stays visible, then the new
        // content replaces it; with no previous copy, nothing is drawn before that point.
        if (mAnimator.isQuarterWayThrough()) {
            if (mIsPencil) {
                drawPencilValues(canvas);
            } else {
                drawDigit(canvas);
            }
        } else {
            if (mPreviousCell != null) {
                // This cell's pencil flag, not the previous cell's, decides how the previous
                // content is drawn.
                if (mIsPencil) {
                    mPreviousCell.drawPencilValues(canvas);
                } else {
                    mPreviousCell.drawDigit(canvas);
                }
            }
        }
    }

    private void drawRaw(Canvas canvas) {
        // The circle is drawn first so the digit lands on top of it.
        drawHighlight(canvas);
        if (mIsPencil) {
            drawPencilValues(canvas);
        } else {
            drawDigit(canvas);
        }
    }

    private void drawHighlight(Canvas canvas) {
        Paint paint = getHighlightPaint();
        // A null paint means no circle, which is the case for an unlocked cell with NONE and for a
        // locked cell with INVALID.
        if (paint == null) {
            return;
        }

        Point p = getMiddlePoint();

        // The radius is half the diameter, truncated to an int; a cell 90 wide gets radius 39.
        int radius = (int) (mWidth / CELL_HIGHLIGHT_RATIO / 2);

        canvas.drawCircle(p.getX(), p.getY(), radius, paint);
    }

    private void drawAnimatedHighlight(Canvas canvas) {
        Paint paint;
        // A collapse shrinks the old highlight, so it uses the previous copy's colour; otherwise
        // the new highlight grows in this cell's colour.
        if (mPreviousCell != null && mAnimator.getStyle() == CellAnimator.Style.COLLAPSE) {
            paint = mPreviousCell.getHighlightPaint();
        } else {
            paint = getHighlightPaint();
        }
        if (paint == null) {
            return;
        }

        Point p = getMiddlePoint();
        float radius = mAnimator.getRadius();

        canvas.drawCircle(p.getX(), p.getY(), radius, paint);
    }

    private void drawAnimatedDigit(Canvas canvas, String digit) {
        if (digit == null) {
            return;
        }

        float fontSize = mAnimator.getFontSize();
        float alpha = mAnimator.getFontAlpha();

        Paint copyPaint = new Paint(getDigitPaint());
        // The animator's alpha is multiplied by 255 for Paint's 0 to 255 range; working on the
        // copy leaves the shared paint's alpha and size untouched.
        copyPaint.setAlpha((int) (255 * alpha));
        copyPaint.setTextSize(fontSize);

        // The offset is recomputed on every frame because the font size changes, unlike drawDigit,
        // which uses the offset cached by setDigit.
        Point textOffset = getTextStartOffset(digit, copyPaint);
        Point startPoint = new Point(mTopLeft.getX() + textOffset.getX(), mTopLeft.getY() + textOffset.getY());

        canvas.drawText(digit, startPoint.getX(), startPoint.getY(), copyPaint);
    }

    private void drawDigit(Canvas canvas) {
        String digitString = getDigitString();
        if (digitString == null) {
            return;
        }

        Paint textPaint = getDigitPaint();
        if (textPaint == null) {
            return;
        }

        // mDigit only changes through setDigit, so a valid digit here means mDigitOffset has been
        // computed for it.
        Point drawPoint = new Point(mTopLeft.getX() + mDigitOffset.getX(), mTopLeft.getY() + mDigitOffset.getY());

        canvas.drawText(digitString, drawPoint.getX(), drawPoint.getY(), textPaint);
    }

    private void drawPencilValues(Canvas canvas) {
        Paint paint = getDigitPaint();
        if (paint == null) {
            return;
        }

        // The paint is copied because drawPencilLines sets the text size, which would otherwise
        // shrink the shared digit paint for every cell using it.
        paint = new Paint(paint);
        drawPencilLines(canvas, paint, mWidth, this);
    }

    private void drawPencilLines(Canvas canvas, Paint paint, float width, CellView cell) {
        // All three lines share one size and colour; each is centred horizontally by
        // getTextStartOffset and placed relative to the cell's vertical centre.
        paint.setTextSize((int) (width / CELL_PENCIL_FONT_RATIO));

        List<Integer> topLineValues = getPencilLineDigits(cell.mPencilValues, PENCIL_LINE_TOP);
        List<Integer> middleValues = getPencilLineDigits(cell.mPencilValues, PENCIL_LINE_MIDDLE);
        List<Integer> bottomValues = getPencilLineDigits(cell.mPencilValues, PENCIL_LINE_BOTTOM);

        drawTopPencilLine(canvas, topLineValues, paint);
        drawMiddlePencilLine(canvas, middleValues, paint);
        drawBottomPencilLine(canvas, bottomValues, paint);
    }

    private void drawTopPencilLine(Canvas canvas, List<Integer> topLineValues, Paint paint) {
        if (topLineValues.isEmpty()) {
            return;
        }
        float fontSize = paint.getTextSize();
        String topString = getStringFromPencilDigits(topLineValues);
        Point textOffset = getTextStartOffset(topString, paint);
        Point startPoint = new Point();
        startPoint.setX(mTopLeft.getX() + textOffset.getX());
        // The top line sits one font height plus one unit above the centred middle line.
        startPoint.setY(mTopLeft.getY() + textOffset.getY() - (fontSize + 1));

        canvas.drawText(topString, startPoint.getX(), startPoint.getY(), paint);
    }

    private void drawMiddlePencilLine(Canvas canvas, List<Integer> middleValues, Paint paint) {
        if (middleValues.isEmpty()) {
            return;
        }
        String middleString = getStringFromPencilDigits(middleValues);
        Point textOffset = getTextStartOffset(middleString, paint);
        Point startPoint = new Point(mTopLeft.getX() + textOffset.getX(), mTopLeft.getY() + textOffset.getY());

        canvas.drawText(middleString, startPoint.getX(), startPoint.getY(), paint);
    }

    private void drawBottomPencilLine(Canvas canvas, List<Integer> bottomValues, Paint paint) {
        if (bottomValues.isEmpty()) {
            return;
        }
        float fontSize = paint.getTextSize();
        String bottomString = getStringFromPencilDigits(bottomValues);
        Point textOffset = getTextStartOffset(bottomString, paint);
        Point startPoint = new Point();
        startPoint.setX(mTopLeft.getX() + textOffset.getX());
        // This mirrors the top line: one font height plus one unit below the centre.
        startPoint.setY(mTopLeft.getY() + textOffset.getY() + (fontSize + 1));

        canvas.drawText(bottomString, startPoint.getX(), startPoint.getY(), paint);
    }

    private Paint getHighlightPaint() {
        Paint paint = null;

        // Locked cells get a circle even with NONE but none for INVALID; unlocked cells get no
        // circle for NONE. Any unmatched case returns null.
        if (mIsLocked) {
            switch (mHighlight) {
                case NONE:
                    paint = mPaints.lockedHighlightPaint;
                    break;
                case SELECTED:
                    paint = mPaints.selectionHighlightPaint;
                    break;
                case SAME_DIGIT:
                    paint = mPaints.sameDigitHighlightPaint;
                    break;
            }
        } else {
            switch (mHighlight) {
                case SELECTED:
                    paint = mPaints.selectionHighlightPaint;
                    break;
                case SAME_DIGIT:
                    paint = mPaints.sameDigitHighlightPaint;
                    break;
                case INVALID:
                    paint = mPaints.invalidHighlightPaint;
                    break;
            }
        }

        return paint;
    }

    private Paint getDigitPaint() {
        Paint paint = null;

        // Unlike the highlight paint, every lock and highlight combination has a text paint; only
        // the NONE case differs between locked and unlocked cells.
        if (mIsLocked) {
            switch (mHighlight) {
                case NONE:
                    paint = mPaints.lockedTextPaint;
                    break;
                case SELECTED:
                    paint = mPaints.selectedTextPaint;
                    break;
                case SAME_DIGIT:
                    paint = mPaints.sameDigitTextPaint;
                    break;
                case INVALID:
                    paint = mPaints.invalidTextPaint;
                    break;
            }
        } else {
            switch (mHighlight) {
                case NONE:
                    paint = mPaints.boardTextPaint;
                    break;
                case SELECTED:
                    paint = mPaints.selectedTextPaint;
                    break;
                case SAME_DIGIT:
                    paint = mPaints.sameDigitTextPaint;
                    break;
                case INVALID:
                    paint = mPaints.invalidTextPaint;
                    break;
            }
        }

        return paint;
    }

    private Point getTextStartOffset(String text, Paint paint) {
        Rect boundingRect = new Rect();
        // The rectangle first holds the cell bounds only so the cell's height and width can be
        // read. getTextBounds then overwrites it with the text bounds relative to the baseline
        // origin, so those two reads must come before that call.
        boundingRect.set((int) mTopLeft.getX(), (int) mTopLeft.getY(), (int) mTopLeft.getX() + (int) mWidth, (int) mTopLeft.getY() + (int) mWidth);

        int boundingHeight = boundingRect.height();
        int boundingWidth = boundingRect.width();

        paint.getTextBounds(text, 0, text.length(), boundingRect);

        Point offsetPoint = new Point();
        // x centres the measured text width in the cell and removes its left bearing; y places the
        // baseline so the text height is centred, minus any descent. Text bounds left 2, top -40,
        // right 30, bottom 0 in a cell 90 wide give x = 45 - 14 - 2 = 29 and y = 45 + 20 - 0 = 65.
        offsetPoint.setX(boundingWidth / 2f - boundingRect.width() / 2f - boundingRect.left);
        offsetPoint.setY(boundingHeight / 2f + boundingRect.height() / 2f - boundingRect.bottom);

        return offsetPoint;
    }

    private String getDigitString() {
        // 0 and anything outside 1 to 9 give null, which every caller treats as nothing to draw.
        if (mDigit <= 0 || mDigit > 9) {
            return null;
        }
        return String.valueOf(mDigit);
    }

    private Point getMiddlePoint() {
        float middleX = mTopLeft.getX() + (mWidth / 2);
        float middleY = mTopLeft.getY() + (mWidth / 2);
        return new Point(middleX, middleY);
    }

    private List<Integer> getPencilLineDigits(List<Integer> values, int line) {
        List<Integer> digits = new ArrayList<>();
        // A null list yields empty lines, so a pencil cell without values draws nothing.
        if (values == null) {
            return digits;
        }
        List<Integer> indexes = getPencilLineIndexes(values.size(), line);
        for (Integer index : indexes) {
            digits.add(values.get(index));
        }
        return digits;
    }

    /**
     * Splits indexes 0 to maxDigits-1 counting from the end. With 8 values the lines are top 0-1,
     * middle 2-5 and bottom 6-7. With 3 values the top range ends at -4 and is empty, the middle
     * start clamps to 0 to give 0-0, and the bottom is 1-2.
     */
    private List<Integer> getPencilLineIndexes(int maxDigits, int line) {
        int topEnd = 0, topStart = 0;

        switch (line) {
            case PENCIL_LINE_TOP:
                topEnd = maxDigits - PENCIL_MIDDLE_LINE_DIGITS - PENCIL_BOTTOM_LINE_DIGITS - 1;
                break;
            case PENCIL_LINE_MIDDLE:
                topEnd = maxDigits - PENCIL_BOTTOM_LINE_DIGITS - 1;
                topStart = maxDigits - PENCIL_MIDDLE_LINE_DIGITS - PENCIL_BOTTOM_LINE_DIGITS;
                break;
            case PENCIL_LINE_BOTTOM:
                topEnd = maxDigits - 1;
                topStart = maxDigits - PENCIL_BOTTOM_LINE_DIGITS;
                break;
        }
        // Clamping only the start is enough, because an end below the start gives an empty list
        // from getIntegersFromTo.
        if (topStart < 0) {
            topStart = 0;
        }
        return getIntegersFromTo(topStart, topEnd);
    }

    /**
     * Both ends are included; an end below the start returns an empty list.
     */
    private List<Integer> getIntegersFromTo(int start, int end) {
        List<Integer> out = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            out.add(i);
        }
        return out;
    }

    /**
     * Values are joined with single spaces, so [3, 7] becomes 3 7; an empty list gives an empty
     * string, but the line drawers return before reaching it.
     */
    private String getStringFromPencilDigits(List<Integer> values) {
        String output = "";
        for (int i = 0; i < values.size(); i++) {
            if (i != 0) {
                output += " ";
            }
            output += String.valueOf(values.get(i));
        }
        return output;
    }

    private boolean isExpand() {
        if (mPreviousCell != null) {
            if (!mPreviousCell.isHighlighted() && isHighlighted()) {
                return true;
            }
            if (mPreviousCell.isLocked() && mHighlight == Highlight.SAME_DIGIT) {
                return true;
            }
            if (mPreviousCell.isEmptyCell() && !isEmptyCell()) {
                return true;
            }
        } else {
            if (isHighlighted()) {
                return true;
            }
            if (isFilled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A collapse happens when a previous circle disappears, when SAME_DIGIT gives way to a locked
     * cell, when SELECTED becomes SAME_DIGIT, or when the digit is cleared. With no previous copy
     * it is never a collapse.
     */
    private boolean isCollapse() {
        if (mPreviousCell != null) {
            if (mPreviousCell.isHighlighted() && !isHighlighted()) {
                return true;
            }
            if (mPreviousCell.getHighlight() == Highlight.SAME_DIGIT && isLocked()) {
                return true;
            }
            if (mPreviousCell.getHighlight() == Highlight.SELECTED && mHighlight == Highlight.SAME_DIGIT) {
                return true;
            }
            if (!mPreviousCell.isEmptyCell() && isEmptyCell()) {
                return true;
            }
        }

        return false;
    }

    private boolean isHighlighted() {
        // Locked cells count as highlighted because they draw the locked circle even with NONE.
        return isLocked() || mHighlight != Highlight.NONE;
    }

    private boolean isEmptyCell() {
        return mDigit == 0;
    }

    private boolean isFilled() {
        return !isEmptyCell();
    }

    private static long getRandomOffset() {
        // The range is inclusive, so there are 201 possible delays.
        return getRandomLongInRange(0, 200);
    }

    private static long getRandomLongInRange(long min, long max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        // Math.random is below 1, so the floored product runs from 0 to max-min and the result
        // from min to max inclusive.
        return (long) (Math.random() * ((max - min) + 1L)) + min;
    }

    /**
     * Each value selects a highlight paint and a text paint; getHighlightPaint shows which
     * combinations draw no circle.
     */
    enum Highlight {
        NONE, SELECTED, SAME_DIGIT, INVALID
    }
}
