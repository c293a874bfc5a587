package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Turns the asynchronous cell info update of the TelephonyManager into a blocking call.
 */
final class TUFutureCellInfoTask extends FutureTask {

    /**
     * The blocking call waits at most this long before giving up.
     */
    private final static int TIMEOUT = 1; // amount of seconds to wait for the cell info callback.
    private List<CellInfo> cellInfo = null;

    public TUFutureCellInfoTask() {
        // We have to supply a Callable for the super constructor, but we don't actually use
        // it as all our work is done in the run(List<CellInfo>) method.
        // The callback runs on the thread given by the Executor, which runs it directly.
        super(new Callable() {
            @Override
            public Object call() {
                return null;
            }
        });
    }

    /**
     * Waits for the callback, at most TIMEOUT seconds.
     * @return cellInfo a list of all the cellInfos from radios
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     */
    public List<CellInfo> getAllCellInfo() throws InterruptedException, ExecutionException, TimeoutException{
        get(TIMEOUT, TimeUnit.SECONDS);
        // Throws TimeoutException if no callback arrived within TIMEOUT seconds. The list itself
        // may still be null if the callback delivered null.
        return cellInfo;
    }

    /**
     * Stores the received cell infos and completes the task.
     * @param cellInfo list to set
     */
    public void run(List<CellInfo> cellInfo) {
        // The field must be set before run() completes the future, so a waiting get() sees the
        // stored list.
        this.cellInfo = cellInfo;
        // FutureTask.run() completes only once. A later callback still overwrites cellInfo but
        // does not complete the future again.
        run(); //all the callback work happens in the super class's run implementation
    }

    /**
     * Requests a cell info update and waits for its result.
     * @param telephonyManager the TelephonyManager to request the update from
     * @return list of cell information, or null on failure or below API 29
     */
    @SuppressLint("MissingPermission")
    public static List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        // requestCellInfoUpdate exists only from API 29; lower levels always get null.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                final TUFutureCellInfoTask future = new TUFutureCellInfoTask();
                telephonyManager.requestCellInfoUpdate(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                // Runs the callback inline on whichever thread the
                                // TelephonyManager delivers it on.
                                command.run();
                            }
                        },
                        new android.telephony.TelephonyManager.CellInfoCallback() {
                            @Override
                            public void onCellInfo(List<CellInfo> cellInfo) {
                                future.run(cellInfo);
                            }
                        });
                return future.getAllCellInfo();
            } catch (TimeoutException e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUFutureCellInfo", "TimeoutEx thrown in get cell: " + e.getMessage(), e);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "TUFutureCellInfo", "Ex thrown in get cell infos #2: " + e.getMessage(), e);
            }
        }
        // Reached on timeout, on any other exception and below API 29.
        return null;
    }

}
