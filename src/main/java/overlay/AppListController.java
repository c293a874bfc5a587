package overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.actions.MonsterAction;
import listeners.LoadCallback;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The mascot overlay of a screen: the mascot with its speech bubble, laid over the screen's root,
 * and the action it runs.
 */
public final class AppListController {
    public View overlayView;
    public LoadCallback callback;
    public MonsterAction listener;

    public void attach(ViewGroup root) {
        overlayView = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_monster_overlay, root, false);
        overlayView.setVisibility(View.GONE);
        root.addView(overlayView);
    }

    /**
     * Hands the mascot its action and runs it; each prompt decides for itself whether its tip
     * shows. Null clears it.
     */
    public void setListener(MonsterAction action) {
        listener = action;
        if (action != null && overlayView != null) {
            action.perform();
        }
    }

    /**
     * Puts the bubble away and lets the screen hand over its next action.
     */
    public void hide() {
        dismiss();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    public void dismiss() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            overlayView.findViewById(R.id.monsterNegativeButton).setVisibility(View.GONE);
        }
    }
}
