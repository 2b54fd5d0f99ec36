/*
 * Forwards the first touch of each gesture to the digit selection view as coordinates and claims
 * the gesture. The other callbacks do nothing and return false; the view ends the highlight itself
 * on finger lift or cancel, before the detector is consulted.
 */
package ee.britebex.android.dustlandsudoku.view.digitselection;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Custom {@link GestureDetector.OnGestureListener} to handle the touches on {@link DigitSelectionView}.
 */
public class DigitSelectionGestureDetector implements GestureDetector.OnGestureListener {

    private DigitSelectionView mView;

    public DigitSelectionGestureDetector(DigitSelectionView view) {
        this.mView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The view checks whether the point falls inside a button circle; a miss changes nothing.
        mView.onTouch(e.getX(), e.getY());
        // True makes the view keep receiving this gesture, including the ACTION_UP that clears the
        // temporary highlight.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
