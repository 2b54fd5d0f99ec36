/*
 * Forwards gesture callbacks from an Android GestureDetector to the ButtonView it was built with.
 * A press reports its coordinates to onTouch and a single tap reports them to onTapUp. Scroll and
 * fling return false, so ButtonView's own onTouchEvent handles those releases.
 */
package ee.britebex.android.dustlandsudoku.view.button;

import android.view.GestureDetector;
import android.view.MotionEvent;

@SuppressWarnings("WeakerAccess")
public class ButtonGestureDetector implements GestureDetector.OnGestureListener {

    private ButtonView mView;

    public ButtonGestureDetector(ButtonView view) {
        mView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mView.onTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mView.onTapUp(e.getX(), e.getY());
        return true;
    }
}
