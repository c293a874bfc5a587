package results;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import model.SpeedTestResult;

/**
 * One row of the history list: a saved result, the holder showing it, and the pending update the
 * row has posted, if any.
 */
public final class HistoryItem {
    public final SpeedTestResult result;
    public final boolean saved;
    public RecyclerView.ViewHolder holder;
    public Handler handler;
    public Runnable runnable;

    public HistoryItem(SpeedTestResult result, boolean saved) {
        this.result = result;
        this.saved = saved;
    }
}
