/*
 * Holds the two end points of a segment, fixed at construction, and strokes it with whatever paint
 * the caller passes, so color, width and cap all come from that paint.
 */
package ee.britebex.android.dustlandsudoku.view.logo;

import android.graphics.Canvas;
import android.graphics.Paint;

class Line {
    private static final String TAG = Line.class.getSimpleName();

    private float mStartX;
    private float mStartY;
    private float mEndX;
    private float mEndY;

    public Line(final float startX, final float startY, final float endX, final float endY) {
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
    }

    public void draw(final Canvas canvas, final Paint paint) {
        canvas.drawLine(mStartX, mStartY, mEndX, mEndY, paint);
    }
}
