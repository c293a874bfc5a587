/*
 * Runs queued network operations in order on a single worker thread that startUpTaskExecutor
 * starts on demand. The failure of any operation is logged and the loop moves on to the next one.
 */
package com.raltatia.sdk.framework;

/**
 * Drains TUNetworkQueue on one background thread at a time, in queue order.
 */
final class TUNetworkQueueExecutor {
    private static final String TAG = "TUNetworkQueueExecutor";
    private static Thread worker = null;

    private TUNetworkQueueExecutor() {}

    static synchronized void startUpTaskExecutor() {
        // A live worker already drains the queue, so a second start call does nothing.
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                TUNetworkQueue_Object operation;
                while (true) {
                    operation = TUNetworkQueue.retrieveFirstElementFromQueue();
                    if (operation == null) {
                        // Same lock order as TUNetworkQueue.addToEndOfQueue: the queue, then this class.
                        synchronized (TUNetworkQueue.getTheListOfOperations()) {
                            synchronized (TUNetworkQueueExecutor.class) {
                                // The queue is rechecked while both locks are held, so the worker
                                // clears itself only if the queue is still empty under them.
                                operation = TUNetworkQueue.retrieveFirstElementFromQueue();
                                if (operation == null) {
                                    // Clearing worker lets the next startUpTaskExecutor call
                                    // create a new thread.
                                    worker = null;
                                    return;
                                }
                            }
                        }
                    }
                    try {
                        operation.executable.run();
                    } catch (Exception e) {
                        TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Queued operation failed: " + operation.tag, e);
                    }
                }
            }
        }, TAG);
        worker.start();
    }
}
