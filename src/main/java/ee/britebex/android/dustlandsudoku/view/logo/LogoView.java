/*
 * Draws a square sudoku-grid logo. Four full-length lines split the square into 3x3 blocks, and
 * short segments, one per cell, mark the inner cell borders and blink. onMeasure fixes the side
 * length and rebuilds both line lists, setTheme colors the paints, and onDraw paints the blinking
 * segments first with the block lines over them. startAnimation runs a background loop that keeps
 * requesting redraws so each segment's alpha is recomputed. stopAnimation ends that loop by
 * clearing a volatile flag the two threads share.
 */
package ee.britebex.android.dustlandsudoku.view.logo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.theme.Themeable;
import ee.britebex.android.dustlandsudoku.view.Utils;

import java.util.LinkedList;
import java.util.List;

public class LogoView extends View implements Themeable {
    private static final String TAG = LogoView.class.getSimpleName();

    /**
     * A cell is this many times the length of its short segment.
     */
    private static final double CELL_NARROW_LINE_RATIO = 1.625;
    private static final float NARROW_LINE_WIDTH_DP = 1.5f;
    private static final float FAT_LINE_WIDTH_DP = 2f;
    /**
     * Counts grid positions 0 through 9 along a nine-cell side; both builders step through them
     * and skip the outer edges.
     */
    private static final int NUMBER_OF_LINES = 10;

    private List<Line> mFatLines;
    private List<BlinkingLine> mNarrowLines;
    private Paint mFatLinePaint;
    private Paint mNarrowLinePaint;
    /**
     * Written on the UI thread and read by the redraw thread; volatile lets the loop see the
     * change.
     */
    private volatile boolean mRunAnimation;
    private float mWidth;
    private float mHeight;
    private Theme mTheme;

    public LogoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller of the two offered sizes whatever the spec mode, so the view is always
        // square.
        final int size = widthSize < heightSize ? widthSize : heightSize;

        // Padding is removed here, and calculateLines adds the left and top padding back as
        // offsets.
        mWidth = size - getPaddingLeft() - getPaddingRight();
        mHeight = size - getPaddingTop() - getPaddingBottom();

        // Needed before any real drawing, since the lines built in init had zero size.
        calculateLines();

        setMeasuredDimension(size, size);

        postInvalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing if the paints do not exist yet.
        if (!arePaintsInitialized()) {
            return;
        }

        drawAllLines(canvas);
    }

    @Override
    public void setTheme(final Theme theme) {
        mTheme = theme;

        setColors();
        invalidate();
    }

    @Override
    public Theme getTheme() {
        return mTheme;
    }

    public void startAnimation() {
        mRunAnimation = true;

        // Each call starts a separate thread that runs until stopAnimation clears the flag.
        new Thread(new RedrawRunnable()).start();
    }

    public void stopAnimation() {
        // The thread only checks the flag on its next pass, so one more redraw may follow within
        // about 64 ms.
        mRunAnimation = false;
    }

    private void init() {
        // At construction mWidth and mHeight are still zero, so every line collapses onto the
        // padding corner until onMeasure recalculates.
        calculateLines();
        initializePaints();

        mRunAnimation = false;
    }

    private void calculateLines() {
        float size = mWidth <= mHeight ? mWidth : mHeight;

        mFatLines = calculateFatLines(getPaddingLeft(), getPaddingTop(), size);
        mNarrowLines = calculateNarrowLines(getPaddingLeft(), getPaddingTop(), size);
    }

    private void initializePaints() {
        final float fatLineWidth = Utils.dpToPx(FAT_LINE_WIDTH_DP, getContext());
        final float narrowLineWidth = Utils.dpToPx(NARROW_LINE_WIDTH_DP, getContext());

        mFatLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFatLinePaint.setStrokeWidth(fatLineWidth);
        mFatLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mNarrowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNarrowLinePaint.setStrokeWidth(narrowLineWidth);
        mNarrowLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // No theme is set during construction, so the paints keep their default color until
        // setTheme is called.
        setColors();
    }

    private void setColors() {
        if (mTheme != null && arePaintsInitialized()) {
            mFatLinePaint.setColor(mTheme.getColor(ThemeColor.LINE_FAT));
            mNarrowLinePaint.setColor(mTheme.getColor(ThemeColor.LINE_FAT));
        }
    }

    private boolean arePaintsInitialized() {
        return mFatLinePaint != null && mNarrowLinePaint != null;
    }

    private void drawAllLines(final Canvas canvas) {
        // Narrow segments go first so the block lines are painted over them where they cross.
        for (final Line line: mNarrowLines) {
            line.draw(canvas, mNarrowLinePaint);
        }

        for (final Line line: mFatLines) {
            line.draw(canvas, mFatLinePaint);
        }
    }

    private static List<Line> calculateFatLines(final float leftOffset, final float topOffset, final float size) {
        final List<Line> lines = new LinkedList<>();
        final float squareSize = size / 9;

        float offset = leftOffset;
        float levelOffset = topOffset;
        // i visits 0, 3, 6 and 9. The edges 0 and 9 are skipped, leaving two vertical lines here
        // and two horizontal ones below. With size 90 they sit 30 and 60 past the padding.
        for(int i = 0; i < NUMBER_OF_LINES; i += 3) {
            if (i != 0 && i != 9) {
                lines.add(new Line(offset, topOffset, offset, topOffset + size));
            }

            // The offset advances even on skipped steps, so the lines stay on block boundaries.
            offset += squareSize * 3;
        }

        for(int i = 0; i < NUMBER_OF_LINES; i += 3) {
            if (i != 0 && i != 9) {
                lines.add(new Line(leftOffset, levelOffset, leftOffset + size, levelOffset));
            }

            levelOffset += squareSize * 3;
        }

        return lines;
    }

    private static List<BlinkingLine> calculateNarrowLines(final float leftOffset, final float topOffset, final float size) {
        final List<BlinkingLine> lines = new LinkedList<>();
        final float squareSize = size / 9;
        // With size 117, squareSize is 13, so each segment is 13 / 1.625 = 8 long. verticalOffset
        // is then (13 - 8) / 2 = 2.5, which centres the segment in its cell.
        final float narrowLineLength = (float) (squareSize / CELL_NARROW_LINE_RATIO);
        final float verticalOffset = (squareSize - narrowLineLength) / 2f;

        float offset = leftOffset;
        for(int i = 0; i < NUMBER_OF_LINES; i += 1) {
            // Only positions 1, 2, 4, 5, 7 and 8 are cell borders inside a block. Each gets nine
            // segments, giving 6 x 9 x 2 = 108 blinking lines in all.
            if (i != 0 && i != 3 && i != 6 && i != 9) {
                float levelOffset = topOffset + verticalOffset;
                for(int j = 0; j < 9; j += 1) {
                    // Places a vertical segment at x = offset, moving down one cell for each j.
                    lines.add(new BlinkingLine(offset, levelOffset, offset, levelOffset + narrowLineLength));

                    levelOffset += squareSize;
                }
            }

            offset += squareSize;
        }

        // The second pass swaps axes: offset now walks down the rows and levelOffset across the
        // columns, producing horizontal segments.
        offset = topOffset;
        for(int i = 0; i < NUMBER_OF_LINES; i += 1) {
            if (i != 0 && i != 3 && i != 6 && i != 9) {
                float levelOffset = leftOffset + verticalOffset;
                for(int j = 0; j < 9; j += 1) {
                    lines.add(new BlinkingLine(levelOffset, offset, levelOffset + narrowLineLength, offset));

                    levelOffset += squareSize;
                }
            }

            offset += squareSize;
        }

        return lines;
    }

    private class RedrawRunnable implements Runnable {
        @Override
        public void run() {
            while (mRunAnimation) {
                // postInvalidate is used because this runs off the UI thread. A 64 ms pause
                // between requests gives about 15 redraws a second.
                postInvalidate();

                sleep(64);
            }
        }

        private void sleep(final int milliseconds) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps running while the flag stays
                // set.
                e.printStackTrace();
            }
        }
    }
}
