package callbacks;

/** Told when the speed-test page starts a test. */
public interface ProgressListener {
    void onTestStarted();
}
