/*
 * Shows stored speed test results from a period chosen on a time slider. loadHistory starts
 * LoadHistoryTask on the thread pool with selectedRange. Its doInBackground turns the index into a
 * start time and queries the DAO, and onPostExecute passes the list to HistoryUpdateRunnable,
 * which replaces the adapter's items on the UI thread. The list is reloaded when the view is
 * created and on each resume. onPause detaches the items' holders and cancels their pending
 * callbacks.
 */
package speedtest.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.pager.HistoryAdapter;
import app.speedtest.dao.HistoryDao;
import callbacks.FragmentHost;
import callbacks.HistoryListener;
import callbacks.MainActivityHost;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import listeners.OnValueChangeListener;
import results.HistoryItem;
import touch.ItemTouchCallback;
import util.TimeRange;
import util.ViewUtils;

public class HistoryFragment extends Fragment implements OnValueChangeListener {

    public static final int DEFAULT_INDEX = 0;
    public HistoryAdapter adapter;
    public HistoryListener listener;
    public RecyclerView historyList;
    public TextView noResultsText;
    public TextView listHeaderText;
    /**
     * Slider index of the period: 0 is a day, 1 a week, 2 a month, and any other value three
     * months, so the default 3 shows three months.
     */
    public int selectedRange = 3;

    public void loadHistory() {
        // No task starts when ViewUtils.isFragmentActive reports the fragment as inactive.
        if (!ViewUtils.isFragmentActive(this)) return;
        LoadHistoryTask loadHistoryTask = new LoadHistoryTask(this);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        loadHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{selectedRange});
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater fragmentInflater = LayoutInflater.from(getActivity());
        View view = fragmentInflater.inflate(R.layout.fragment_history, container, false);
        noResultsText = view.findViewById(R.id.tvNoResults);
        // The context must implement FragmentHost, or this cast throws ClassCastException.
        FragmentHost host = (FragmentHost) getContext();
        host.registerFragment(this);
        historyList = view.findViewById(R.id.recyclerViewHistory);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        TimeSlider slider = view.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        slider.setValue(selectedRange);
        listHeaderText = view.findViewById(R.id.tvHistoryListHeader);
        adapter = new HistoryAdapter(listener, (MainActivityHost) getActivity());
        historyList.setAdapter(adapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter, getActivity()));
        touchHelper.attachToRecyclerView(historyList);
        loadHistory();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /** Back from the test details, the list shows the labels as they are now. */
    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            ArrayList<HistoryItem> currentItems = adapter.items;
            if (currentItems == null) {
                return;
            }
            // Items first lose their view holders, then any callback still queued on an item's
            // handler is removed, so queued updates do not run while the fragment is paused.
            for (HistoryItem item : currentItems) {
                item.holder = null;
            }
            for (HistoryItem item : currentItems) {
                if (item.handler != null && item.runnable != null) {
                    item.handler.removeCallbacks(item.runnable);
                }
            }
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending task does not keep a destroyed
     * fragment reachable.
     */
    public static final class LoadHistoryTask extends AsyncTask {
        public final WeakReference<HistoryFragment> fragmentRef;

        public LoadHistoryTask(HistoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List doInBackground(Object[] params) {
            // params is the Integer array passed by loadHistory, holding selectedRange.
            int rangeIndex = (Integer) ((Integer[]) params)[0];
            List results;
            HistoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                TimeRange timeRange;
                switch (rangeIndex) {
                    case 0:
                        timeRange = TimeRange.DAY;
                        break;
                    case 1:
                        timeRange = TimeRange.WEEK;
                        break;
                    case 2:
                        timeRange = TimeRange.MONTH;
                        break;
                    default:
                        timeRange = TimeRange.THREE_MONTHS;
                }
                HistoryDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                long sinceTime = System.currentTimeMillis();
                long length;
                if (timeRange == TimeRange.DAY) {
                    // Start of the current day in local time
                    long msPerDay = 1000 * 60 * 60 * 24;
                    Calendar calendar = Calendar.getInstance();
                    // For a day, length is the local offset from UTC including daylight saving.
                    // The shifted time is floored to a whole day, and the offset is subtracted
                    // again at the query, giving local midnight. With a +2 h offset at 15:00
                    // local, the shifted time floors to 00:00, and minus 2 h gives 22:00 UTC on
                    // the previous day, which is local midnight.
                    length = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                    sinceTime = (sinceTime + length) / msPerDay * msPerDay;
                } else {
                    // Other periods go back their full length from now.
                    length = timeRange.getLengthMillis();
                }
                results = dao.getSince(sinceTime - length);
            } else {
                // If the fragment has already been collected, the result is an empty list.
                results = new ArrayList<>();
            }
            return results;
        }

        @Override
        public void onPostExecute(Object result) {
            List results = (List) result;
            Objects.toString(results);
            super.onPostExecute(results);
            HistoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Without an attached activity the results are dropped; runOnUiThread runs the
                // update at once, since onPostExecute already runs on the UI thread.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new HistoryUpdateRunnable(fragment, results));
                }
            }
        }
    }
}
