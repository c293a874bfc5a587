/*
 * Second phase of the selection sequence. When the shrink animation started by
 * TimeSlider.animateToValue ends, it slides the thumb over 110 ms from its current x to the target
 * point, then chains RadiusAnimationListener for the next phase.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public final class SelectAnimationListener extends AnimatorListenerAdapter {

    public final TimeSlider timeSlider;
    /**
     * Target stop index, captured when the sequence starts; points[index] is read only when the
     * slide begins, so it uses the layout current at that moment.
     */
    public final int index;

    public SelectAnimationListener(TimeSlider timeSlider, int index) {
        this.timeSlider = timeSlider;
        this.index = index;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        timeSlider.positionAnimator = ValueAnimator.ofFloat(timeSlider.thumbX, timeSlider.points[index].x);
        timeSlider.positionAnimator.setDuration(110);
        timeSlider.positionAnimator.setInterpolator(timeSlider.interpolator);
        timeSlider.positionAnimator.addUpdateListener(new PositionUpdateListener(this));
        timeSlider.positionAnimator.addListener(new RadiusAnimationListener(this));
        timeSlider.positionAnimator.start();
    }
}
