/*
 * Runs when a drag dropped nowhere finishes animating back: it hides and resets the drag tile and
 * shows the grid tile again, leaving the tile's state unchanged.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End of a drag dropped nowhere: the drag tile goes away and the grid tile shows again.
 */
public final class TileReturnListener extends AnimatorListenerAdapter {
    public final AppChooserActivity.AppTile tile;
    public final View dragTileView;

    public TileReturnListener(AppChooserActivity.AppTile tile, View dragTileView) {
        this.tile = tile;
        this.dragTileView = dragTileView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared so this end logic does not run again when the same view animates later.
        dragTileView.animate().setListener(null);
        AppChooserActivity activity = tile.outerActivity();
        dragTileView.setVisibility(View.GONE);
        activity.dragTile.bindApp(null);
        activity.dragTile.state = AppChooserActivity.TileState.CHOSEN;
        activity.dragTile.app = null;
        // The grid tile is shown only after the drag tile is hidden, so the two never appear at
        // the same time.
        tile.tileView.setVisibility(View.VISIBLE);
    }
}
