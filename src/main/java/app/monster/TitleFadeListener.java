package app.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Puts the pending title in once the old one has faded out, and fades it back in.
 */
public final class TitleFadeListener extends AnimatorListenerAdapter {
    public final AppListCallback dialog;

    public TitleFadeListener(AppListCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((TextView) dialog.titleView).setText(dialog.pendingTitle);
        dialog.titleView.animate().setListener(null).alpha(1f).setDuration(200L).start();
    }
}
