/*
 * Computes time-based sizes and opacity for a cell highlight and its digit, in three styles.
 * EXPAND grows the highlight while the digit fades in. COLLAPSE shrinks both to nothing while the
 * digit fades out. PLACED brings an enlarged highlight and digit back down to normal size. Every
 * getter derives its value from getProgress, which maps the time since the start onto 0..1, so
 * callers poll each frame until isRunning turns false.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.security.InvalidParameterException;

public class CellAnimator {
    private static final String TAG = CellAnimator.class.getSimpleName();

    private static final long EXPANSION_DURATION = 335; // ms
    private static final long COLLAPSE_DURATION  = 180; // ms
    private static final long BACK_DOWN_DURATION = 155; // ms

    private long mStartTime;
    private Style mStyle;
    private float mMaxRadius;
    private float mMaxFontSize;
    private float mHighlightRadius;
    private float mFontSize;
    private boolean mIsRunning;

    CellAnimator(CellAnimatorArgs args) {
        // Widths are halved into radii, and the largest font is 70% of the max width.
        mMaxRadius = args.getMaxWidth() / 2f;
        mHighlightRadius = args.getHighlightWidth() / 2f;
        mFontSize = args.getFontSize();
        mMaxFontSize = args.getMaxWidth() * 0.7f;
        mStyle = args.getStyle();
        // A positive offset delays the start; until then progress stays at 0.
        mStartTime = System.currentTimeMillis() + args.getStartOffset();

        mIsRunning = true;
    }

    float getRadius() {
        // EXPAND grows from 0 to the highlight radius, COLLAPSE shrinks from it to 0, and PLACED
        // falls from the max radius down to it.
        return getSize(mMaxRadius, mHighlightRadius);
    }

    float getFontSize() {
        switch (mStyle) {
            case EXPAND:
                return mFontSize;
            case COLLAPSE:
            case PLACED:
                // COLLAPSE shrinks the digit from its normal size to 0, while PLACED eases it down
                // from 70% of the max width.
                return getSize(mMaxFontSize, mFontSize);
            default:
                throw new InvalidParameterException("Style not supported.");
        }
    }

    float getFontAlpha() {
        switch (mStyle) {
            case EXPAND:
                return getProgress();
            case COLLAPSE:
                return 1 - getProgress();
            case PLACED:
                return 1;
            default:
                throw new InvalidParameterException("Style not supported.");
        }
    }

    boolean isRunning() {
        // Before a delayed start, progress is 0, so this already returns true.
        return getProgress() < 1.0f;
    }

    boolean isQuarterWayThrough() {
        return getProgress() > 0.25f;
    }

    Style getStyle() {
        return mStyle;
    }

    private float getSize(final float maxSize, final float minSize) {
        final float proportion = getProgress();

        switch (mStyle) {
            case EXPAND:
                final float tension = 1.6f;
                // The overshoot curve starts at 0, rises past minSize and settles at it at
                // progress 1; maxSize plays no part here.
                return minSize * new OvershootInterpolator(tension).getInterpolation(proportion);
            case COLLAPSE:
                return minSize * (1 - proportion);
            case PLACED:
                // Eases from maxSize at progress 0 to minSize at progress 1, using 1 - (1 -
                // t)^1.4. At t = 0.5 with sizes 50 and 30: 0.5^1.4 is about 0.379, giving 30 + 20
                // x 0.379, about 37.6.
                return minSize + (maxSize - minSize) * (1 - new DecelerateInterpolator(0.7f).getInterpolation(proportion));
            default:
                throw new InvalidParameterException("Style not supported.");
        }
    }

    private float getProgress() {
        final long currentTime = System.currentTimeMillis();
        final long elapsedTime = currentTime - mStartTime;

        // elapsedTime is negative during a start delay, so progress is held at 0 here.
        if (currentTime < mStartTime) {
            return 0;
        }

        final long fullDuration;
        switch (mStyle) {
            case EXPAND:
                fullDuration = EXPANSION_DURATION;
                break;
            case PLACED:
                fullDuration = BACK_DOWN_DURATION;
                break;
            case COLLAPSE:
                fullDuration = COLLAPSE_DURATION;
                break;
            default:
                throw new InvalidParameterException("Style not supported for radius calculation.");
        }

        // Progress is held at 1 once the style's duration has passed. Before that, a COLLAPSE 90
        // ms in gives 90 / 180 = 0.5.
        if (elapsedTime > fullDuration) {
            return 1;
        }

        return (float) ((double) elapsedTime / (double) fullDuration);
    }

    public enum Style {
        COLLAPSE,
        EXPAND,
        PLACED
    }
}
