/*
 * Replaces the history list with freshly loaded results and updates the header and empty-state
 * views. It cancels the current items' pending callbacks and swaps the adapter items, sending
 * removal and insertion notifications. It then sums the bytes used by all results into whole
 * megabytes for the header.
 */
package speedtest.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import android.view.View;

import app.pager.HistoryAdapter;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.R;
import results.HistoryItem;
import model.SpeedTestResult;

public final class HistoryUpdateRunnable implements Runnable {
    public final List results;
    public final HistoryFragment fragment;

    public HistoryUpdateRunnable(HistoryFragment fragment, List results) {
        this.results = results;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Objects.toString(results);

        //Cancel pending progress updates of the current items
        HistoryAdapter adapter = fragment.adapter;
        ArrayList<HistoryItem> currentItems = adapter.items;
        for (HistoryItem item : currentItems) {
            if (item.handler != null && item.runnable != null) {
                item.handler.removeCallbacks(item.runnable);
            }
        }

        if (results != null) {
            // Both counts are taken before clear(), so the removal notice covers the old items and
            // the insertion notice covers the new ones.
            int oldItemSize = currentItems.size();
            int newItemSize = results.size();
            currentItems.clear();
            //Notify adapter of items cleared
            adapter.notifyItemRangeRemoved(0, oldItemSize);

            //create adapter items for the new results
            for (Object it : results) {
                currentItems.add(new HistoryItem((SpeedTestResult) it, true));
            }

            //Notify adapter of new items
            adapter.notifyItemRangeInserted(0, newItemSize);
        }

        long totalBytesUsed = 0;
        int visible = View.VISIBLE;
        for (Object result : results) {
            totalBytesUsed += ((SpeedTestResult) result).getBytesUsed();
        }
        // Bytes become decimal megabytes, truncated: 2,500,000 bytes show as 2 MB.
        totalBytesUsed /= 1000 * 1000;

        // English US-locale text, which is kept when the localized string cannot be read.
        String template = "%d Results | %d MB of data used";
        String text = String.format(Locale.US, template, results.size(), totalBytesUsed);

        //getString throws if the fragment is no longer attached
        try {
            text = String.format(fragment.getString(R.string.data_used_header), results.size(), totalBytesUsed);
        } catch (IllegalStateException e) {
            ErrorLogger.log(e);
        }
        fragment.listHeaderText.setText(text);

        final boolean hasResults = !results.isEmpty();
        // The list and its header show only when there are results, and the no-results text only
        // when there are none.
        fragment.historyList.setVisibility(hasResults ? visible : View.GONE);
        fragment.listHeaderText.setVisibility(hasResults ? visible : View.GONE);
        fragment.noResultsText.setVisibility(results.isEmpty() ? visible : View.GONE);
    }
}
