package callbacks;

import model.SpeedTestResult;

/**
 * Told when a result has been swiped out of the history.
 */
public interface HistoryListener {
    void onResultDeleted(SpeedTestResult result);
}
