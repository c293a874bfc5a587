/*
 * Runs when the drag tile's removal animation ends: it marks the slot empty, hides and resets the
 * drag tile, and returns its app to the chooser's grid as not chosen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import model.SlotApp;

/**
 * End of dragging an app off its slot: the app goes back to the grid and the drag tile away.
 */
public final class TileRemovedListener extends AnimatorListenerAdapter {
    public final AppChooserActivity.AppTile tile;
    public final View dragTileView;

    public TileRemovedListener(AppChooserActivity.AppTile tile, View dragTileView) {
        this.tile = tile;
        this.dragTileView = dragTileView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A view's animator keeps its listener for later animations, so clearing it stops this end
        // logic from running again on the next drag.
        dragTileView.animate().setListener(null);
        AppChooserActivity activity = tile.outerActivity();
        // The app is read here because dragTile.app is cleared below.
        SlotApp app = activity.dragTile.app;
        tile.state = AppChooserActivity.TileState.EMPTY;
        dragTileView.setVisibility(View.GONE);
        activity.dragTile.bindApp(null);
        activity.dragTile.state = AppChooserActivity.TileState.CHOSEN;
        activity.dragTile.app = null;
        // With no app the slot is still emptied, but nothing goes back to the grid.
        if (app != null) {
            app.chosen = false;
            AppChooserActivity.addAppTile(activity, app);
        }
    }
}
