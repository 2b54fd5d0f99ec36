/*
 * Forwards the touch-down position from an Android GestureDetector to the owning SwitchView, which
 * decides whether to toggle, and ignores every other gesture.
 */
package ee.britebex.android.dustlandsudoku.view.switchview;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwitchGestureDetector implements GestureDetector.OnGestureListener {

   private SwitchView mView;

   /**
    * Constructor.
    *
    * @param view The View it is attached to.
    */
   SwitchGestureDetector(final SwitchView view) {
      mView = view;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      // The switch toggles on the down event rather than on tap-up, so a press flips it at once.
      mView.onTouch(e.getX(), e.getY());
      // Returning true consumes the down event, which keeps the rest of the gesture coming to this
      // view.
      return true;
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                           final float distanceX, final float distanceY) {
      return false;
   }

   @Override
   public void onLongPress(final MotionEvent e) {

   }

   @Override
   public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                          final float velocityX, final float velocityY) {
      return false;
   }

   @Override
   public void onShowPress(final MotionEvent e) {

   }
}
