package logging;

import android.util.Log;

/**
 * Logs errors that the screens catch and carry on from.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable e) {
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
