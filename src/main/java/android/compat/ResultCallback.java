package android.compat;

import results.ResultData;

/**
 * Callback for a result.
 */
public interface ResultCallback<T, U> {
    /**
     * Called with the result code and the data belonging to it.
     */
    void onResult(String resultCode, ResultData data);
}
