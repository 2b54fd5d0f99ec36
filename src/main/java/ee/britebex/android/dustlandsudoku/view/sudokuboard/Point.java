package ee.britebex.android.dustlandsudoku.view.sudokuboard;

/**
 * A changeable point with float coordinates. The copy constructor takes the coordinates by value.
 */
public class Point {
    private float mX;
    private float mY;

    public Point() {
    }

    public Point(Point copyFrom) {
        mX = copyFrom.mX;
        mY = copyFrom.mY;
    }

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }
}
