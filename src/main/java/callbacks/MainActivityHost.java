package callbacks;

import model.SpeedTestResult;

/**
 * What the history list asks of the main screen.
 */
public interface MainActivityHost {
    void showTestDetails(SpeedTestResult result);
}
