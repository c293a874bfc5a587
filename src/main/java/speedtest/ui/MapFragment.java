/*
 * Drives the speed-test page through a SpeedTestContract presenter obtained on attach, with the
 * page registered as its listener. The start button posts SpeedTestStartRunnable at most once
 * while the starting flag is set, and asks the presenter to start. Presenter reports are posted to
 * the main-thread handler, which stores the runner, updates the state text, progress bar and
 * figures, and saves a completed test on the thread pool. onResume reads the active connection
 * into speedTestResult, shows it, and loads the latest saved test for the adapter and map text;
 * the save step later reads that same connection.
 */
package speedtest.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.di2.LazyInjection;
import app.networkui.ConnectionType;
import app.networkui.NetworkUiState;
import app.speedtest.dao.HistoryDao;
import app.speedtest.task.SpeedTestTask;
import callbacks.ProgressListener;
import callbacks.FragmentHost;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import ratings.AppEntry;
import ratings.PerformanceRating;
import ratings.ResultsSummary;
import runner.SpeedTestRunner;
import speedtest.SpeedTestContract;
import speedtest.SpeedTestSnapshot;
import speedtest.TestState;
import ui.SpeedTestUi;

/**
 * The speed-test page (page 0 of the main screen): starts a test through the presenter, shows each
 * phase and its figures as the state changes, saves the finished test and shows the latest one.
 */
public class MapFragment extends Fragment implements SpeedTestUi {
    public static final int INTRO_INDEX = 0;

    /**
     * Every view change from presenter reports and the start runnable is posted here; onDetach
     * drops whatever is still pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null when injection fails, so each use checks it first.
     */
    public SpeedTestContract presenter;
    public ResultsSummary summary;
    /** The id of the test saved last. */
    public long lastDuration;
    /**
     * Its text views are bound in onCreateView; until then its refresh does nothing.
     */
    public final LatestTestAdapter adapter = new LatestTestAdapter();
    public final TestProgress progress = new TestProgress();
    public ResultMap mapView;
    /** The connection the page shows; read when a test is saved. */
    public final NetworkSnapshot speedTestResult = new NetworkSnapshot();

    public View panelView;
    public View sidePanelLeft;
    public View sidePanelRight;
    public View footerView;
    public int panelWidth;
    public int panelHeight;
    public SmoothProgressBar progressBar;
    public TextView stateText;
    public TextView networkText;
    public TextView introText;

    // Start and resume (SpeedTestStartRunnable)
    public final AtomicBoolean starting = new AtomicBoolean();
    public ProgressListener progressListener;
    public int poorSpeed;
    public int awesomeSpeed;
    public int awesomePing;
    public int awesomeJitter;
    /** The test the presenter reports on. */
    public final TestRunner testRunner = new TestRunner();
    public SpeedTestResult lastResult;
    public ResultSlider speedSlider;
    public ResultSlider pingSlider;
    public ResultSlider jitterSlider;
    public View pingIndicator;
    public View downloadIndicator;
    public View uploadIndicator;
    public View gaugeView;
    public View downloadPhaseView;
    public View uploadPhaseView;
    public int progressColor;
    /** Shows the resumed test's figures once the start animation has run. */
    public final Runnable phaseRunnable = () -> showFigures((SpeedTestRunner) testRunner.snapshot);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The presenter comes from Koin; without one bound, the page shows results but runs no test.
        try {
            presenter = new LazyInjection<SpeedTestContract>(null, null).invoke();
        } catch (Exception e) {
            // Any exception from injection is logged and the page continues with no presenter.
            ErrorLogger.log(e);
        }
        // The listener is set before attach, so the page is registered by the time the presenter
        // is attached.
        if (presenter != null) {
            presenter.setListener(this);
            presenter.attach(context);
        }
    }

    @Override
    public void onDetach() {
        // Detaching stops the test and unbinds the service.
        if (presenter != null) {
            presenter.detach(requireContext());
        }
        // A null token removes every pending callback and message, so no queued report or start
        // runnable touches the views after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        ((FragmentHost) requireActivity()).registerFragment(this);
        // showFigures casts panelView and both side panels to TextView, so the layout must declare
        // them as text views.
        panelView = view.findViewById(R.id.panelView);
        sidePanelLeft = view.findViewById(R.id.sidePanelLeft);
        sidePanelRight = view.findViewById(R.id.sidePanelRight);
        footerView = view.findViewById(R.id.footerView);
        progressBar = view.findViewById(R.id.testProgressBar);
        stateText = view.findViewById(R.id.stateText);
        networkText = view.findViewById(R.id.networkText);
        introText = view.findViewById(R.id.introText);
        speedSlider = view.findViewById(R.id.speedSlider);
        pingSlider = view.findViewById(R.id.pingSlider);
        jitterSlider = view.findViewById(R.id.jitterSlider);
        pingIndicator = view.findViewById(R.id.pingIndicator);
        downloadIndicator = view.findViewById(R.id.downloadIndicator);
        uploadIndicator = view.findViewById(R.id.uploadIndicator);
        gaugeView = view.findViewById(R.id.gaugeView);
        downloadPhaseView = view.findViewById(R.id.downloadPhaseView);
        uploadPhaseView = view.findViewById(R.id.uploadPhaseView);
        progressColor = requireContext().getColor(R.color.colorAccent);
        mapView = new ResultMap(view.findViewById(R.id.locationText));
        adapter.latestText = view.findViewById(R.id.latestTestText);
        adapter.badgeText = view.findViewById(R.id.badgeText);
        view.findViewById(R.id.startButton).setOnClickListener(v -> startTest());
        panelView.getViewTreeObserver().addOnGlobalLayoutListener(new FragmentLayoutListener(this));
        // The setup runnable runs on the shared AsyncTask pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new FragmentSetupRunnable(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run first, because the UI state below is built from the fields it fills.
        readNetwork();
        // ConnectivityManager type 0 is mobile and 1 is Wi-Fi. Any other value, including -1 for
        // no active network, shows as no connection; for example, type 1 shows the stored SSID.
        updateNetworkState(this, requireContext(), true, new NetworkUiState(speedTestResult.networkInfo,
                speedTestResult.connectionType == 0 ? ConnectionType.MOBILE
                        : speedTestResult.connectionType == 1 ? ConnectionType.WIFI : ConnectionType.NONE,
                speedTestResult.connectionType, speedTestResult.operatorName, speedTestResult.ssid));
        refresh();
    }

    /** Sets the figures to their empty state. */
    public void initViews() {
        showFigures(new SpeedTestRunner());
        // Indexed by ordinal, so the string array needs one entry per TestState in enum order.
        stateText.setText(getResources().getStringArray(R.array.speed_test_states)[TestState.NOT_STARTED.ordinal()]);
        progress.reset();
    }

    public void setIntroVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden intro frees its space.
        introText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Brings back the panels the layout listener moved out of sight. */
    public Animator getStartAnimator() {
        AnimatorSet set = new AnimatorSet();
        // Moves the panels back to their resting positions. The right panel ends at twice
        // panelWidth, so a width of 300 gives X 600. The set is returned unstarted, for the caller
        // to run.
        set.playTogether(ObjectAnimator.ofFloat(panelView, View.Y, 0f),
                ObjectAnimator.ofFloat(sidePanelLeft, View.X, 0f),
                ObjectAnimator.ofFloat(sidePanelRight, View.X, (float) panelWidth * 2),
                ObjectAnimator.ofFloat(footerView, View.X, 0f));
        return set;
    }

    public void startTest() {
        setIntroVisible(false);
        // The flag guards only the posted runnable; presenter.start is called on every tap while a
        // presenter exists.
        if (starting.compareAndSet(false, true)) {
            handler.post(new SpeedTestStartRunnable(this));
        }
        if (presenter != null) {
            presenter.start();
        }
    }

    /** Hides the figures of the phases still to come. */
    public void prepareViews() {
        // Alpha 0 keeps each view in the layout, so nothing shifts when showPhaseViews or
        // showUploadViews later set an indicator back to alpha 1.
        for (View view : new View[] {pingIndicator, downloadIndicator, uploadIndicator, gaugeView, speedSlider, pingSlider, jitterSlider,
                downloadPhaseView, uploadPhaseView}) {
            view.setAlpha(0f);
        }
    }

    public void resetResults() {
        showFigures(new SpeedTestRunner());
    }

    public void showPhaseViews() {
        downloadIndicator.setAlpha(1f);
    }

    public void showUploadViews() {
        uploadIndicator.setAlpha(1f);
    }

    /**
     * Formats the upload figure with 0 through the same string that showFigures uses.
     */
    public void resetUploadViews() {
        ((TextView) sidePanelRight).setText(getString(R.string.speed_test_upload, 0L));
    }

    /** No test runs: the page shows its empty state. */
    public void stopTest() {
        // Cancels a pending resume display so it cannot overwrite the empty figures that initViews
        // sets.
        handler.removeCallbacks(phaseRunnable);
        initViews();
    }

    /** Shows the latest saved test. */
    public void refresh() {
        // getLatest may give null; refresh and update then leave their texts as they were.
        adapter.latestTest = dao().getLatest();
        adapter.refresh();
        mapView.update();
    }

    public HistoryDao dao() {
        // Looks up the database through getInstance on every call rather than holding it.
        return SpeedTestDatabase.getInstance(requireContext()).speedTestDao();
    }

    /** The presenter reports from the service's threads; the views change on the main thread. */
    @Override
    public void onStateChanged(@NonNull TestState state, @Nullable SpeedTestRunner runner) {
        // Only this read happens on the reporting thread; the rest runs on the main thread.
        final boolean error = state.getError();
        handler.post(() -> {
            // Stored before the view check, so a report that arrives while the views are gone
            // still updates the snapshot that phaseRunnable reads.
            testRunner.snapshot = runner;
            // With no view, the report changes nothing on screen, and a COMPLETED report arriving
            // then is not saved.
            if (getView() == null) {
                return;
            }
            // An error resets the bar but leaves the figures as they were.
            if (error) {
                stateText.setText(R.string.speed_test_failed);
                progress.reset();
                return;
            }
            stateText.setText(getResources().getStringArray(R.array.speed_test_states)[state.ordinal()]);
            progressBar.setIndeterminate(false);
            // Multiplying before the integer division keeps precision. With COMPLETED at ordinal
            // 4, a state at ordinal 1 gives 500 and COMPLETED itself gives 2000.
            progressBar.setProgress(2000 * state.ordinal() / TestState.COMPLETED.ordinal());
            if (runner != null) {
                showFigures(runner);
                // Saving happens only on COMPLETED with a runner present.
                if (state == TestState.COMPLETED) {
                    save(runner);
                }
            }
        });
    }

    /**
     * The three panels are cast to TextView each time; their strings are formatted from the
     * runner's getters.
     */
    public void showFigures(SpeedTestRunner runner) {
        ((TextView) sidePanelLeft).setText(getString(R.string.speed_test_ping, runner.getSignalStrength()));
        ((TextView) panelView).setText(getString(R.string.speed_test_download, runner.getDownloadSpeed()));
        ((TextView) sidePanelRight).setText(getString(R.string.speed_test_upload, runner.getUploadSpeed()));
    }

    /** The finished test, with the page's connection, goes to speed_test. */
    public void save(SpeedTestRunner runner) {
        SpeedTestResult result = new SpeedTestResult(runner);
        // Stamped when the save starts, not when the test began.
        result.time = System.currentTimeMillis();
        // The connection comes from the last readNetwork in onResume, so a network change during
        // the test is not reflected.
        result.connectionType = speedTestResult.connectionType;
        result.networkNameCommon = speedTestResult.operatorName;
        result.ssid = speedTestResult.ssid;
        // The insert runs on the thread pool; its completion goes to FragmentCallbackAdapter with
        // this page.
        new SpeedTestTask(result, new FragmentCallbackAdapter(this), dao()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void readNetwork() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both leave info null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // -1 marks no network, which onResume shows as no connection.
        speedTestResult.connectionType = info == null ? -1 : info.getType();
        // Holds the network subtype, or -1 without a network.
        speedTestResult.networkInfo = info == null ? -1 : info.getSubtype();
        TelephonyManager tm = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is read whatever the connection type.
        speedTestResult.operatorName = tm == null ? "" : tm.getNetworkOperatorName();
        // Quote marks are stripped, so an extra-info value of "Cafe" in quotes becomes Cafe; no
        // extra info gives an empty string.
        speedTestResult.ssid = info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo().replace("\"", "");
    }

    /** Shows the connection: the Wi-Fi network, the operator, or none. */
    public static void updateNetworkState(MapFragment fragment, Context context, Boolean visible, NetworkUiState state) {
        TextView text = fragment.networkText;
        // Returns early before onCreateView has bound the text view.
        if (text == null) {
            return;
        }
        if (state.getConnectionType() == ConnectionType.WIFI) {
            // An empty SSID shows the plain label "Wi-Fi".
            text.setText(state.getWifiSsid().isEmpty() ? "Wi-Fi" : state.getWifiSsid());
        } else if (state.getConnectionType() == ConnectionType.MOBILE) {
            text.setText(state.getOperatorName());
        } else {
            text.setText(context.getString(R.string.speed_test_no_connection));
        }
        // visible is unboxed here, so it must not be null.
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Holds the runner of the test the presenter reports on. */
    public static final class TestRunner {
        public SpeedTestSnapshot snapshot;
    }

    /** The connection the page shows: type 0 mobile, 1 Wi-Fi, else none. */
    public static final class NetworkSnapshot {
        /**
         * The -1 defaults read as no connection until readNetwork runs.
         */
        public int networkInfo = -1;
        public int connectionType = -1;
        public String operatorName = "";
        public String ssid = "";
    }

    /** The latest saved test under the gauge, with its rating badge. */
    public final class LatestTestAdapter {
        /**
         * False unless set elsewhere, which keeps the badge hidden.
         */
        public boolean showPerformanceBadge;
        public SpeedTestResult latestTest;
        TextView latestText;
        TextView badgeText;

        public void refresh() {
            // Nothing changes until the views are bound and a saved test exists.
            if (latestText == null || latestTest == null) {
                return;
            }
            latestText.setText(getString(R.string.speed_test_latest, latestTest.downloadSpeed, latestTest.uploadSpeed, latestTest.latency));
            badgeText.setVisibility(showPerformanceBadge ? View.VISIBLE : View.GONE);
            if (showPerformanceBadge) {
                // The rating repository is reloaded on each refresh before the test is rated.
                Application.getRepository().load();
                PerformanceRating rating = AppEntry.rate(Application.getRepository().ratingTable, latestTest);
                // The rating value indexes this array, so it must be 0 to 4: 0 awesome, 1 very
                // good, 2 good, 3 poor, 4 rocket.
                int[] names = {R.string.result_awesome, R.string.result_very_good, R.string.result_good, R.string.result_poor, R.string.result_rocket};
                badgeText.setText(names[rating.getValue()]);
            }
        }
    }

    /** The test's progress bar. */
    public final class TestProgress {
        public void reset() {
            // Clearing indeterminate mode makes the 0 visible.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
        }
    }

    /** Where the latest test was taken. */
    public final class ResultMap {
        public final TextView locationText;

        ResultMap(TextView locationText) {
            this.locationText = locationText;
        }

        public void update() {
            // Reads the test that refresh just stored in the adapter; with none, the location text
            // keeps its last value.
            SpeedTestResult latest = adapter.latestTest;
            if (latest != null) {
                locationText.setText(getString(R.string.speed_test_location, latest.latitude, latest.longitude));
            }
        }
    }
}
