/*
 * Groups repositories, providers and device state objects into one holder filled through its
 * constructor, with each stored as passed except the telephony factory. That factory is not kept:
 * it is used once while the snapshot is built, to create telephonyInfo.
 */
package app.device

import permission.api.PermissionChecker
import device.util.CompositeSchedule
import app.task.scheduling.TaskFactory
import db.ConfigRepository
import db.LocationRepository
import app.telephony.TelephonyRepository
import app.dispatch.DateTimeRepository
import model.DeviceStorageInfo
import model.ScreenState
import location.internal.DeviceIdProvider
import y8.SecureInfoRepository

/**
 * Device information the SDK collects.
 */
class DeviceSnapshot(
    val deviceHardware: DeviceContext,
    telephonyFactory: TaskFactory,
    val parentApplication: ApplicationInfo2,
    val dateTimeRepository: DateTimeRepository,
    val installationInfoRepository: DeviceIdProvider,
    val configRepository: ConfigRepository,
    val secureInfoRepository: SecureInfoRepository,
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationRepository,
    val sessionIndex: Int,
    val ramInfo: DateTimeRepository,
    val storageInfo: DeviceStorageInfo,
    val languageInfo: CompositeSchedule,
    val screenInfo: ScreenState,
) {

    /**
     * Created once per snapshot, so every read of telephonyInfo returns the same object.
     */
    val telephonyInfo: TelephonyRepository = telephonyFactory.createDefaultTelephonyTask()
}
