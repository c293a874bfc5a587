/*
 * Builds the cell-specific service state detector. On top of the base detector's telephony wiring,
 * it keeps an ordered list of cell measurements. The phone state listener hands each service state
 * update to every measurement in that list, together with measurementType. The primary measurement
 * is always present, and the neighbour and signal measurements are added only when flag is true.
 */
package app.network.detect;

import android.telephony.TelephonyManager;

import app.device.ApplicationInfo2;
import app.device.DeviceSdk;
import permission.api.PermissionChecker;
import com.raltatia.sdk.common.measurements.base.CellMeasurement;
import com.raltatia.sdk.common.measurements.base.MeasurementContext;
import com.raltatia.sdk.common.measurements.base.NeighbourMeasurement;
import com.raltatia.sdk.common.measurements.base.PrimaryMeasurement;
import com.raltatia.sdk.common.measurements.base.SignalMeasurement;
import device.util.CompositeSchedule;

import java.util.ArrayList;

public final class CellServiceStateDetector extends ServiceStateDetector {

    public final String measurementType;
    public final ArrayList<CellMeasurement> measurements;

    public CellServiceStateDetector(
        TelephonyManager telephonyManager,
        boolean flag, 
        String type,
        MeasurementContext measurementContext, 
        CompositeSchedule compositeSchedule, 
        DeviceSdk deviceSdk, 
        PermissionChecker permissionChecker, 
        ApplicationInfo2 cellConfig
    ) {
        super(telephonyManager, deviceSdk, permissionChecker, cellConfig);

        this.measurementType = type;
        this.measurements = new ArrayList<>();

        ArrayList<CellMeasurement> list = this.measurements;

        PrimaryMeasurement primary =  new PrimaryMeasurement(
            measurementContext, 
            deviceSdk, 
            compositeSchedule
        );

        // Primary goes in first and unconditionally, so the list is never empty. The listener
        // relies on this when it picks a measurement after iterating the list.
        list.add(primary);

        // With flag set the list order is primary, neighbour, signal, and that order decides ties
        // in the listener's longest-state-string selection.
        if (flag) {
            list = this.measurements;

            NeighbourMeasurement neighbour =  new NeighbourMeasurement(
                measurementContext, 
                deviceSdk, 
                compositeSchedule
            );
            list.add(neighbour);

            list = this.measurements;

            SignalMeasurement measurement =  new SignalMeasurement(
                measurementContext, 
                deviceSdk, 
                compositeSchedule
            );
            list.add(measurement);

        }
    }
}
