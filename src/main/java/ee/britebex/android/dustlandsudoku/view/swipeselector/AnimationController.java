package ee.britebex.android.dustlandsudoku.view.swipeselector;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Moves the scroll position of a {@link SwipeSelectorView} over time. The frames come from a
 * ValueAnimator, so they arrive on the UI thread, and each frame hands the view the change since
 * the previous one through onScrollPositionChanged. Starting an animation replaces the running one.
 */
public class AnimationController {
    private static final int DEFAULT_ANIMATION_DURATION = 250; // ms

    private SwipeSelectorView mView;
    private ValueAnimator mAnimator;
    private int mAnimationDuration;

    private TimeInterpolator mCurve;
    private float mStartPosition;
    private float mDistance;
    private float mEndPosition;

    public AnimationController(SwipeSelectorView view) {
        mView = view;
        mAnimationDuration = DEFAULT_ANIMATION_DURATION;

        // The animator itself runs linearly. The curve of the current animation shapes the path.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onFrame(animation.getAnimatedFraction());
            }
        });
    }

    void setAnimationDuration(int milliseconds) {
        mAnimationDuration = milliseconds;
    }

    boolean isRunning() {
        return mAnimator.isRunning();
    }

    /**
     * Stops where it is. The position is left as the last frame set it.
     */
    void interrupt() {
        mAnimator.cancel();
    }

    /**
     * Moves by the distance, speeding up and then slowing down, in the animation duration. The
     * distance always leads to a label, so the end snaps exactly onto that label's midpoint.
     */
    void accelerateAndDecelerate(float distance) {
        float start = mView.getScrollPosition();
        start(new AccelerateDecelerateInterpolator(), distance, getMidPoint(start + distance),
                mAnimationDuration);
    }

    /**
     * Glides to the label the distance leads to, starting at the velocity's speed (px/ms) and
     * slowing down to a stop on its midpoint. The decelerating curve starts at twice the average
     * speed, so 300 px at 1.5 px/ms take 400 ms.
     */
    void decelerate(float velocity, float maxDistance) {
        float start = mView.getScrollPosition();
        long duration = (long) (2 * Math.abs(maxDistance) / Math.abs(velocity));
        start(new DecelerateInterpolator(), maxDistance, getMidPoint(start + maxDistance), duration);
    }

    /**
     * Goes out by the distance, slowing down, and comes back to where it started, all in the
     * animation duration.
     */
    void boomerang(float maxDistance) {
        float start = mView.getScrollPosition();
        // Half a sine cycle: 0 at the start, the full distance halfway, 0 again at the end.
        start(new CycleInterpolator(0.5f), maxDistance, start, mAnimationDuration);
    }

    private void start(TimeInterpolator curve, float distance, float endPosition, long duration) {
        mAnimator.cancel();

        mCurve = curve;
        mStartPosition = mView.getScrollPosition();
        mDistance = distance;
        mEndPosition = endPosition;

        mAnimator.setDuration(duration);
        mAnimator.start();
    }

    private void onFrame(float fraction) {
        if (fraction < 1f) {
            moveTo(mStartPosition + mDistance * mCurve.getInterpolation(fraction));
            return;
        }

        // The last frame goes to the end position itself. When the previous frame lay far from it,
        // the view's float addition can miss it by a rounding step; the second call then closes
        // that exactly, as both values lie close together.
        moveTo(mEndPosition);
        moveTo(mEndPosition);
    }

    private void moveTo(float position) {
        float delta = position - mView.getScrollPosition();

        if (delta != 0) {
            mView.onScrollPositionChanged(delta);
        }
    }

    private float getMidPoint(float position) {
        return mView.getMidPoints()[mView.getSelection(position)];
    }
}
