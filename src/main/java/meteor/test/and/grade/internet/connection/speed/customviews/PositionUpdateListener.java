/*
 * Moves the slider thumb during the slide phase of a selection: each animation frame writes the
 * animated x into the TimeSlider's thumbX and posts a redraw.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;

public final class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SelectAnimationListener selectListener;

    public PositionUpdateListener(SelectAnimationListener selectAnimationListener) {
        this.selectListener = selectAnimationListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        selectListener.timeSlider.thumbX = (float) valueAnimator.getAnimatedValue();
        selectListener.timeSlider.postInvalidate();
    }
}
