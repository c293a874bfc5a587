/*
 * Lets a RecyclerView's ItemTouchHelper delete a history row when it is swiped left or right. The
 * swiped row's position and the activity go to HistoryAdapter.remove.
 */
package touch;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.pager.HistoryAdapter;

/**
 * Swiping a history row sideways deletes its result.
 */
public final class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    public final HistoryAdapter adapter;
    public final Activity activity;

    public ItemTouchCallback(HistoryAdapter adapter, Activity activity) {
        // Drag flags of 0 turn moving off, and both horizontal swipe directions count.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Removal is left to the adapter, which gets the row's current position in the adapter.
        adapter.remove(viewHolder.getAdapterPosition(), activity);
    }
}
