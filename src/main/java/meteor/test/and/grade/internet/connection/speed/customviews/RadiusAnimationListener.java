/*
 * Runs the third phase of the TimeSlider selection sequence. Once the thumb has slid to its new
 * point, it animates thumbRadius from trackInset - circleRadius back to 0 over 110 ms. Because the
 * drawn thumb radius is trackInset - thumbRadius, the thumb grows from dot size back to full size,
 * and ValueCommitListener takes over when this ends.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public final class RadiusAnimationListener extends AnimatorListenerAdapter {

    public final SelectAnimationListener selectListener;

    public RadiusAnimationListener(SelectAnimationListener selectAnimationListener) {
        this.selectListener = selectAnimationListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        selectListener.timeSlider.postInvalidate();

        // Storing the new animator in radiusAnimator keeps the slider's field pointing at the
        // running phase, and the shared interpolator keeps the easing the same as in the other
        // phases.
        selectListener.timeSlider.radiusAnimator = ValueAnimator.ofFloat(selectListener.timeSlider.trackInset - selectListener.timeSlider.circleRadius, 0);
        selectListener.timeSlider.radiusAnimator.setDuration(110);
        selectListener.timeSlider.radiusAnimator.setInterpolator(selectListener.timeSlider.interpolator);
        selectListener.timeSlider.radiusAnimator.addUpdateListener(new RadiusUpdateListener(this));
        selectListener.timeSlider.radiusAnimator.addListener(new ValueCommitListener(this));
        selectListener.timeSlider.radiusAnimator.start();
    }
}
