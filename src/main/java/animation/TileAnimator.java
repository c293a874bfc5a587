/*
 * Starts one property animation on a view that moves it to absolute screen coordinates, with the
 * delay, duration, easing and listener the caller gives.
 */
package animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;

/**
 * Moves an app chooser tile to a place on the screen.
 */
public final class TileAnimator {
    public final Activity activity;

    public TileAnimator(Activity activity) {
        this.activity = activity;
    }

    /**
     * x and y are absolute positions, not offsets. The listener replaces any listener already set
     * on that view's animator.
     */
    public void animateTo(View view, int x, int y, int startDelay, int durationMs, Animator.AnimatorListener listener, TimeInterpolator interpolator) {
        view.animate().x(x).y(y).setStartDelay(startDelay).setDuration(durationMs)
                .setInterpolator(interpolator).setListener(listener).start();
    }
}
