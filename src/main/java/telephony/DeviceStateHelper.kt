package telephony

import app.data.DataSource
import app.device.DeviceSdk

/**
 * What reading a subscription's device state needs; [phoneStateRepository] is the subscription's,
 * the others are shared (the locator's deviceStateHelperFactory() holds them with no repository).
 */
class DeviceStateHelper(
    val phoneStateRepository: TelephonyPhoneStateRepository?,
    val measurementHelper: MeasurementHelper,
    val dataRepository: DataSource,
    val deviceSdk: DeviceSdk,
    val stateMapper: StateMapper
)
