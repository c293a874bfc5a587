package com.raltatia.sdk.framework;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide FIFO of network operations, consumed by TUNetworkQueueExecutor. It can be paused
 * through runQueue.
 */
class TUNetworkQueue {

    private static final String TAG = "TUNetworkQueue";

    //The list of operations that need to be carried out.
    private static final LinkedList<TUNetworkQueue_Object> linky;
    /**
     * False pauses retrieval; queued items stay until resumed or flushed.
     */
    private static AtomicBoolean runQueue = new AtomicBoolean(true);

    static{
        linky = new LinkedList<>();
    }

    public TUNetworkQueue() {}

    /**
     * Add object to be executed by TUNetWorkQueueExecutor to
     * end of a queue.
     * @param executable Payload
     * @param identifierTagForRunnable tag for the runnable, used in the log
     */
    public static void addToEndOfQueue(Runnable executable, String identifierTagForRunnable){
        TNAT_SDK_Logger.i(TAG, "Adding to Queue " + identifierTagForRunnable);
        synchronized (linky) {
            linky.add(
                    new TUNetworkQueue_Object(
                            executable,
                            identifierTagForRunnable
                    )
            );
            // While paused, items are queued but the executor is not started.
            if ( runQueue.get() ) {
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }

    }

    /**
     * Add object to be executed by TUNetWorkQueueExecutor to
     * front of a queue.
     * @param executable Payload
     * @param identifierTagForRunnable tag for the runnable, used in the log
     */
    public static void addToFrontOfQueue(Runnable executable, String identifierTagForRunnable){
        TNAT_SDK_Logger.i(TAG, "Adding to Queue " + identifierTagForRunnable);
        synchronized (linky) {
            // push() inserts at the head, so this item is popped next.
            linky.push(
                    new TUNetworkQueue_Object(
                            executable,
                            identifierTagForRunnable
                    )
            );
            if ( runQueue.get() ) {
                TUNetworkQueueExecutor.startUpTaskExecutor();
            }
        }
    }

    // MARK: -- Package Methods --

    public static void flushOperationsQueue() {
        synchronized (linky) {
            linky.clear();
        }
    }

    /**
     * Returns the live list. Callers must synchronize on it before touching it.
     */
    public static LinkedList<TUNetworkQueue_Object> getTheListOfOperations() {
        return linky;
    }

    public static boolean isRunQueue() {
        return runQueue.get();
    }

    public static int numberOfElementsInQueue() {
        // Read without the lock, so the count may already be stale when used.
        return linky.size();
    }

    public static TUNetworkQueue_Object retrieveFirstElementFromQueue() {
        try {
            synchronized (linky) {
                // Null means either an empty queue or a paused one. When paused, the items are
                // left in place.
                if (linky.isEmpty()) {
                    return null;
                }
                else if (runQueue.get()) {
                    return linky.pop();
                }
            }
        }
        catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error retrieve first element from queue:", e);
        }

        return null;
    }

    /**
     * Setting this to false will prevent the executor
     * from retrieving / or starting any new threads
     * Side note: Any threads already running that have called retrieveFirstElementFromQueue will still complete.
     * @param runQueue Flag value for starting / PAUSING
     *                 the execution of linky queue.
     */
    public static void setRunQueue(boolean runQueue) {
        // Already running tasks are not stopped.
        TUNetworkQueue.runQueue.set(runQueue);
    }

    public static void startQueueExecutions() {
        // The flag is set before starting the executor so its first retrieval is not refused.
        setRunQueue(true);
        TUNetworkQueueExecutor.startUpTaskExecutor();
    }

    public static void stopQueueExecutions() {
        setRunQueue(false);
    }

}
