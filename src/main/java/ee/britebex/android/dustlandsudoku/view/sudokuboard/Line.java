/*
 * Holds the two end points of a straight segment and draws it onto a Canvas with whatever Paint
 * the caller passes, so one Line can be stroked in different styles; the copy constructor
 * duplicates all four coordinates.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Line {
    private float mStartX;
    private float mStartY;
    private float mEndX;
    private float mEndY;

    public Line(Line copyFrom) {
        mStartX = copyFrom.mStartX;
        mStartY = copyFrom.mStartY;
        mEndX = copyFrom.mEndX;
        mEndY = copyFrom.mEndY;
    }

    public Line(float startX, float startY, float endX, float endY) {
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawLine(mStartX, mStartY, mEndX, mEndY, paint);
    }
}
