package ee.britebex.android.dustlandsudoku.view.swipeselector;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds touches, taps, drags and flings to {@link SwipeSelectorView}. A drag released too slowly
 * for a fling reports false, so SwipeSelectorView.onTouchEvent snaps it to a label itself.
 */
public class SwipeSelectorGestureDetector implements GestureDetector.OnGestureListener {

    private SwipeSelectorView mView;
    private float mLastDistanceX;

    public SwipeSelectorGestureDetector(SwipeSelectorView view) {
        mView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so its later events reach this detector.
        mView.onTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mView.onTap(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The down event is passed, so a drag that starts on an arrow never moves the labels.
        mLastDistanceX = distanceX;
        mView.onScroll(distanceX, e1);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The view counts positive as towards the next label, the way a finger moving left scrolls,
        // while velocityX is positive for a finger moving right. It also takes px/ms, not px/s.
        mView.onFling(mLastDistanceX, -velocityX / 1000f, e1);
        return true;
    }
}
