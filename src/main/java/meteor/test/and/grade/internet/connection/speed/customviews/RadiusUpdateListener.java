/*
 * Applies each frame of the grow-back radius animation to the slider. The animated value becomes
 * thumbRadius, which onDraw subtracts from trackInset to size the thumb, and then a redraw is
 * posted.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;

public final class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final RadiusAnimationListener radiusListener;

    public RadiusUpdateListener(RadiusAnimationListener radiusAnimationListener) {
        this.radiusListener = radiusAnimationListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        radiusListener.selectListener.timeSlider.thumbRadius = (float) valueAnimator.getAnimatedValue();
        radiusListener.selectListener.timeSlider.postInvalidate();
    }
}
