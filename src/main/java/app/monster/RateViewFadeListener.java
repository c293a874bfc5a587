/*
 * When the star bar's fade ends, clears the listener on the bar's animator so later animations of
 * the bar don't run this, then makes the bar GONE so it takes no space.
 */
package app.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Removes the stars once they have faded out.
 */
public final class RateViewFadeListener extends AnimatorListenerAdapter {
    public final RateView rateView;

    public RateViewFadeListener(RateView rateView) {
        this.rateView = rateView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        rateView.ratingBar.animate().setListener(null);
        rateView.ratingBar.setVisibility(View.GONE);
    }
}
