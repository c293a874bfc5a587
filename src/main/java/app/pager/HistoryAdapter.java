/*
 * Binds each HistoryItem in items to a row with the test's name, its date in the device's medium
 * format, and its latency and speeds. A tap passes that row's result to the host's
 * showTestDetails. remove takes a row out of the list, deletes its result from the database by id,
 * tells the adapter, then reports the deleted result to the listener when one was given.
 */
package app.pager;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import callbacks.HistoryListener;
import callbacks.MainActivityHost;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import results.HistoryItem;

/**
 * The rows of the history page; a tap opens the result's details, a swipe deletes it.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    public final ArrayList<HistoryItem> items = new ArrayList<>();
    public final HistoryListener listener;
    public final MainActivityHost host;

    public HistoryAdapter(HistoryListener listener, MainActivityHost host) {
        this.listener = listener;
        this.host = host;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HistoryItem item = items.get(position);
        // Each bind overwrites this link, so the item points at the holder that last showed it.
        item.holder = holder;
        SpeedTestResult result = item.result;
        holder.name.setText(result.name);
        holder.time.setText(DateFormat.getMediumDateFormat(holder.itemView.getContext()).format(new Date(result.time)));
        // Speeds are divided by 1000 for the Mbps label, and Locale.US keeps a dot as the decimal
        // mark: latency 18, download 25400 and upload 5230 show as "18 ms | 25.4 / 5.2 Mbps".
        holder.figures.setText(String.format(Locale.US, "%d ms | %.1f / %.1f Mbps",
                result.latency, result.downloadSpeed / 1000f, result.uploadSpeed / 1000f));
        // The lambda captures this bind's result, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(v -> host.showTestDetails(result));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Deletes the row's result from speed_test and from the list. */
    public void remove(int position, Context context) {
        // An out-of-range position throws here, before the database is touched; the list changes
        // before notifyItemRemoved so the adapter's count already matches.
        HistoryItem item = items.remove(position);
        SpeedTestDatabase.getInstance(context).speedTestDao().delete(item.result.id);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onResultDeleted(item.result);
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView time;
        public final TextView figures;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvHistoryName);
            time = view.findViewById(R.id.tvHistoryTime);
            figures = view.findViewById(R.id.tvHistoryFigures);
        }
    }
}
