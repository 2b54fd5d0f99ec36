/*
 * Draws a segment whose alpha runs a triangle wave from opaque down to faint and back. The period
 * is random, and the phase counts from the moment the line was created. Both constructors end in
 * init, which records that moment and picks the period. draw recolors a copy of the caller's paint
 * before delegating to Line.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class BlinkingLine extends Line {
    private static final String TAG = BlinkingLine.class.getSimpleName();

    private static final int MAX_ALPHA_VALUE = 0xFF;
    private static final int MIN_ALPHA_VALUE = 16;
    private static final long MAX_BLINK_DURATION_MS = 8000;
    private static final long MIN_BLINK_DURATION_MS = 2000;

    private long mStartTime;
    private long mBlinkDuration;

    public BlinkingLine(final float startX, final float startY, final float endX, final float endY) {
        super(startX, startY, endX, endY);

        init();
    }

    /**
     * Takes the geometry of an existing line; the new object still gets its own start time and
     * period.
     */
    public BlinkingLine(final Line line) {
        super(line);

        init();
    }

    private void init() {
        mStartTime = System.currentTimeMillis();
        mBlinkDuration = getRandom(MIN_BLINK_DURATION_MS, MAX_BLINK_DURATION_MS);
    }

    @Override
    public void draw(final Canvas canvas, final Paint paint) {
        // The copy keeps the shared paint's color intact for the other lines.
        final Paint localPaint = new Paint(paint);
        localPaint.setColor(applyTransparencyToColor(paint.getColor(), getTransparency()));

        super.draw(canvas, localPaint);
    }

    private int applyTransparencyToColor(final int color, final int transparency) {
        return Color.argb(transparency, Color.red(color), Color.green(color), Color.blue(color));
    }

    private int getTransparency() {
        final long currentTime = System.currentTimeMillis() - mStartTime;

        // The distance from mid-period, divided by half the period, is 1 at the start, 0 halfway
        // and 1 again at the end, so alpha spans 16 to 255. With a 4000 ms period and 1000 ms
        // elapsed: |2000 - 1000| / 2000 = 0.5, times 239 = 119.5, cast to 119, plus 16 = 135.
        return (int) (Math.abs(mBlinkDuration / 2 - currentTime % mBlinkDuration) / ((float) mBlinkDuration / 2) * (MAX_ALPHA_VALUE - MIN_ALPHA_VALUE)) + MIN_ALPHA_VALUE;
    }

    /** Returns a random long between the min and max values.
     * @param min Inclusive lower bound.
     * @param max Inclusive upper bound. Should be above the min value.
     * @return a pseudo-random integer.
     */
    private static long getRandom(final long min, final long max) {
        return min + (long)(Math.random() * (max - min + 1));
    }
}
