package meteor.test.and.grade.internet.connection.speed.customviews;

import colors.ColorInterpolator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar whose drawable is tinted with a color filter, either at once or through a timed
 * color animation.
 */
public class SmoothProgressBar extends ProgressBar {

    /*-------Settings-------*/

    /**
     * total time that it takes for a progressbar animation to go from one color to another
     */
    public int colorChangeDuration = 900;

    /*-------Data-------*/

    /**
     * current color of the progressbar
     */
    public int currentColor = 0;

    /**
     * color animation started last by animateColorTo, or null
     */
    private ValueAnimator runningColorAnimation;

    /*-------getter and setter-------*/

    /**
     * Sets the color of this progressbar.
     *
     * @param color new color of the progressbar
     */
    public void setColor(int color) {
        if (color == currentColor) {
            return;
        }

        if (runningColorAnimation != null) {
            runningColorAnimation.cancel();
            runningColorAnimation = null;
        }
        currentColor = color;
        // mutate() keeps the color filter from reaching other drawables that share this drawable's
        // constant state.
        getProgressDrawable().mutate().setColorFilter(this.currentColor, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    /**
     * Sets the color change animation duration.
     *
     * @param milliseconds total duration of the color changing animation
     */
    public void setColorChangeAnimationDuration(int milliseconds) {
        if (milliseconds == colorChangeDuration) {
            return;
        }
        colorChangeDuration = milliseconds;
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades from currentColor to newColor over colorChangeDuration milliseconds; the same color is
     * a no-op.
     */
    public final void animateColorTo(final int newColor) {
        if (newColor == currentColor) {
            return;
        }

        // Start and end colors are fixed here, so later changes to currentColor do not alter this
        // animation.
        final ColorInterpolator interpolator = new ColorInterpolator(currentColor, newColor);

        final ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);
        colorAnimation.setDuration(colorChangeDuration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float animatedFraction = valueAnimator.getAnimatedFraction();
                final int c = interpolator.interpolate(animatedFraction);
                getProgressDrawable().mutate().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            }

        });
        if (runningColorAnimation != null) {
            runningColorAnimation.cancel();
        }
        runningColorAnimation = colorAnimation;
        colorAnimation.start();

        // currentColor takes the target at once, not when the animation ends, so a second call
        // during a fade starts from this target.
        currentColor = newColor;
    }

}
