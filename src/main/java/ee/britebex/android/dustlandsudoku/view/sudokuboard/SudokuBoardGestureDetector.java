/*
 * Adapts Android gesture callbacks for SudokuBoardView. A press down forwards its coordinates to
 * onTouch and a long press forwards them to onLongPress, while flings, scrolls, show-press and
 * tap-up are left unhandled.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SudokuBoardGestureDetector implements GestureDetector.OnGestureListener {
    private static final String TAG = SudokuBoardGestureDetector.class.getSimpleName();

    private SudokuBoardView mView;

    public SudokuBoardGestureDetector(SudokuBoardView view) {
        mView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touch is handled on press down rather than on tap up, and returning true reports the
        // down event as consumed.
        mView.onTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mView.onLongPress(e.getX(), e.getY());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
