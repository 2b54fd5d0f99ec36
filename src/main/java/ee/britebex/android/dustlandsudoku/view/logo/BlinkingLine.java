/*
 * Draws a fixed segment whose alpha rises and falls in a triangle wave. Each instance gets its own
 * random period. draw copies the caller's paint and sets the computed alpha on the copy before
 * handing it to Line.draw.
 */
package ee.britebex.android.dustlandsudoku.view.logo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class BlinkingLine extends Line {
    private static final int MAX_ALPHA_VALUE = 0xFF;
    private static final int MIN_ALPHA_VALUE = 16;
    private static final long MAX_BLINK_DURATION_MS = 8000;
    private static final long MIN_BLINK_DURATION_MS = 2000;

    private long mBlinkDuration;

    public BlinkingLine(final float startX, final float startY, final float endX, final float endY) {
        super(startX, startY, endX, endY);

        // The period is picked once per line, from 2000 to 8000 ms inclusive, so neighbouring
        // lines drift out of step.
        mBlinkDuration = getRandom(MIN_BLINK_DURATION_MS, MAX_BLINK_DURATION_MS);
    }

    @Override
    public void draw(final Canvas canvas, final Paint paint) {
        // The copy leaves the shared paint's color unchanged for the other lines drawn with it.
        final Paint localPaint = new Paint(paint);
        localPaint.setColor(applyTransparencyToColor(paint.getColor(), getTransparency()));

        super.draw(canvas, localPaint);
    }

    private int applyTransparencyToColor(final int color, final int transparency) {
        return Color.argb(transparency, Color.red(color), Color.green(color), Color.blue(color));
    }

    private int getTransparency() {
        final long currentTime = System.currentTimeMillis();

        // The phase comes from the wall clock, not from creation time. With a 4000 ms period, a
        // remainder of 0 gives |0 - 2000| / 4000 = 0.5, times 239 = 119.5, cast to 119, plus 16 =
        // 135. A remainder of 2000 gives 16, so alpha moves between 16 and 135.
        return (int)(((float)Math.abs(currentTime % mBlinkDuration - mBlinkDuration / 2) / mBlinkDuration) * (MAX_ALPHA_VALUE - MIN_ALPHA_VALUE)) + MIN_ALPHA_VALUE;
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
