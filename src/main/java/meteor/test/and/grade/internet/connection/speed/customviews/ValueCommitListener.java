/*
 * Final phase of the selection sequence: after the thumb has grown back, it passes the slider's
 * current value to the registered listener and reloads the history only when the range really
 * changed.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import speedtest.ui.HistoryFragment;

import listeners.OnValueChangeListener;

public final class ValueCommitListener extends AnimatorListenerAdapter {

    public final RadiusAnimationListener radiusListener;

    public ValueCommitListener(RadiusAnimationListener radiusAnimationListener) {
        this.radiusListener = radiusAnimationListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        TimeSlider timeSlider = radiusListener.selectListener.timeSlider;
        final OnValueChangeListener valueChangeListener = timeSlider.valueChangeListener;

        if (valueChangeListener != null) {
            final int selectedValue = timeSlider.value;
            // The registered listener must be a HistoryFragment; any other OnValueChangeListener
            // makes this cast throw ClassCastException.
            final HistoryFragment historyFragment = (HistoryFragment) valueChangeListener;

            if (historyFragment.selectedRange != selectedValue) {
                historyFragment.selectedRange = selectedValue;
                historyFragment.loadHistory();
            }
        }
    }
}
