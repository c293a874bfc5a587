/*
 * Builds tasks and telephony repositories from the service locator. withRescheduleTrigger gives a
 * task a fresh id and rebuilt jobs, and flags event-based schedules to reschedule on trigger.
 * createTelephonyTask assembles a TelephonyRepository from locator dependencies for one manager,
 * phone-state repository and subscription. createDefaultTelephonyTask picks that manager and
 * repository for the configured subscription. It uses findMatchingRepository to pair the manager
 * with the repository whose own manager reports the same network and SIM state.
 */
package app.task.scheduling

import android.telephony.TelephonyManager
import app.device.BaseSdkApplication
import app.sync.Task
import app.telephony.TelephonyRepository
import telephony.DeviceStateHelper
import telephony.TelephonyPhoneStateRepository
import java.util.Locale

class TaskFactory(
    val serviceLocator: BaseSdkApplication
) {

    companion object {
        @JvmStatic
        fun buildManualJobTag(taskTag: String): String {
            // Example: tag "Sync" gives "manual-sdk-job-sync"; lowercasing with Locale.US keeps
            // the result the same whatever the device locale.
            return "manual-sdk-job-$taskTag".lowercase(Locale.US)
        }
    }

    fun withRescheduleTrigger(task: Task): Task {
        serviceLocator.getDateTimeRepository()
        val currentTimeMillis = System.currentTimeMillis()
        // Each job is recreated by name through the job factory; jobs it returns null for are
        // dropped, so the copy can hold fewer jobs than the original.
        val jobs = task.jobs.mapNotNull { job ->
            serviceLocator.jobFactory().createJob(job.name, task.name)
        }
        // The new id is the wall-clock time in milliseconds at the call, and the rebuilt jobs are
        // stored in the endpoints field.
        var rescheduledTask = task.copy(id = currentTimeMillis, endpoints = jobs)
        // Only the EVENT_BASED schedule type gets the flag; other types are returned with their
        // original schedule.
        if (task.schedule.scheduleType == "EVENT_BASED") {
            "Update reschedule for trigger for task " + task.tag()
            // The original schedule, copied with rescheduleOnTrigger set to true, is stored in the
            // output field.
            rescheduledTask = rescheduledTask.copy(
                output = task.schedule.copy(rescheduleOnTrigger = true)
            )
        }
        return rescheduledTask
    }

    /**
     * Each call builds a new DeviceStateHelper from the given phone-state repository plus the
     * measurement helper, data repository, SDK and mapper of the locator's device-state helper
     * factory.
     */
    fun createTelephonyTask(
        telephonyManager: TelephonyManager?,
        telephonyPhoneStateRepository: TelephonyPhoneStateRepository,
        subscriptionId: Int
    ): TelephonyRepository {
        val deviceSdk = serviceLocator.deviceSdk()
        val locationRepository = serviceLocator.locationRepository()
        val networkStateRepository = serviceLocator.networkStateRepository()
        val simStateRepository = serviceLocator.simStateRepository()
        val networkDetailsRepository = serviceLocator.networkDetailsRepository()
        val deviceStateHelperFactory = serviceLocator.deviceStateHelperFactory()
        val deviceStateHelper = DeviceStateHelper(
                telephonyPhoneStateRepository,
                deviceStateHelperFactory.measurementHelper,
                deviceStateHelperFactory.dataRepository,
                deviceStateHelperFactory.deviceSdk,
                deviceStateHelperFactory.stateMapper)
        val pingMeasurementDao = serviceLocator.pingMeasurementDao()
        // Background connection settings are read from the config current at build time, not
        // re-read later by this method.
        val connectionConfig =
            serviceLocator.configRepository().getConfig().measurementConfig.backgroundConfig

        return TelephonyRepository(
            deviceSdk = deviceSdk,
            networkDetailsRepository = networkDetailsRepository,
            telephonyManager = telephonyManager,
            locationRepository = locationRepository,
            networkStateRepository = networkStateRepository,
            telephonyPhoneStateRepository = telephonyPhoneStateRepository,
            simStateRepository = simStateRepository,
            deviceStateHelper = deviceStateHelper,
            pingMeasurementRepository = pingMeasurementDao,
            subscriptionId = subscriptionId,
            connectionConfig = connectionConfig,
            contentResolver = serviceLocator.application.contentResolver,
            packageManager = serviceLocator.application.packageManager,
            configProvider = serviceLocator.configRepository()
        )
    }

    fun createDefaultTelephonyTask(): TelephonyRepository {
        // Prefers the manager of the configured subscription when active, then the default manager. If both
        // are null, the first repository is used with a null manager; first() throws when no
        // repositories exist.
        val telephonyManager = serviceLocator.telephonyManagerProvider().bySubscriptionId().entries.firstOrNull {
            it.key == serviceLocator.subscriptionId() &&
                serviceLocator.telephonyManagerProvider().isActiveSubscription(it.key)
        }?.value
            ?: serviceLocator.telephonyManagerProvider().defaultTelephonyManager
            ?: return createTelephonyTask(
                telephonyManager = serviceLocator.telephonyManagerProvider().defaultTelephonyManager,
                telephonyPhoneStateRepository = serviceLocator.telephonyPhoneStateRepositories().first(),
                subscriptionId = serviceLocator.subscriptionId()
            )

        // With a manager found, the repository comes from findMatchingRepository instead of
        // first(), so manager and phone-state repository describe the same SIM when one matches.
        return createTelephonyTask(
            telephonyManager = telephonyManager,
            telephonyPhoneStateRepository = findMatchingRepository(
                subscriptionId = serviceLocator.subscriptionId(),
                telephonyManager = telephonyManager,
                telephonyPhoneStateRepositories = serviceLocator.telephonyPhoneStateRepositories()
            ),
            subscriptionId = serviceLocator.subscriptionId()
        )
    }

    /**
     * Returns the first repository for which a TelephonyRepository built with the given manager
     * reports the same state as one built with the repository's own manager. If none matches, or
     * telephonyManager is null, the first repository is returned; an empty list makes first()
     * throw NoSuchElementException.
     */
    fun findMatchingRepository(
        subscriptionId: Int,
        telephonyManager: TelephonyManager?,
        telephonyPhoneStateRepositories: List<TelephonyPhoneStateRepository>
    ) = telephonyPhoneStateRepositories.firstOrNull {

        // Each candidate costs two full TelephonyRepository builds, each with its own new
        // DeviceStateHelper.
        val taskFromManager = createTelephonyTask(
            telephonyManager,
            it,
            subscriptionId
        )

        val taskFromFactory = createTelephonyTask(
            it.telephonyManager,
            it,
            subscriptionId
        )

        // A null telephonyManager fails every candidate and falls through to first(). A missing
        // data activity counts as 0 on either side.
        telephonyManager != null
                && taskFromManager.networkType() == taskFromFactory.networkType()
                && taskFromManager.telephonyManager?.simCountryIso == taskFromFactory.telephonyManager?.simCountryIso
                && taskFromManager.networkOperator() == taskFromFactory.networkOperator()
                && taskFromManager.telephonyManager?.simOperatorName == taskFromFactory.telephonyManager?.simOperatorName
                && (taskFromManager.telephonyManager?.dataActivity ?: 0) == (taskFromFactory.telephonyManager?.dataActivity ?: 0)
                && taskFromManager.isNetworkRoaming() == taskFromFactory.isNetworkRoaming()
                && try {
            // dataState may throw SecurityException; both sides map that, like a null manager, to
            // -1, so two unreadable states compare equal.
            taskFromManager.telephonyManager?.dataState ?: -1
        } catch (e: SecurityException) {
            -1
        } == try {
            taskFromFactory.telephonyManager?.dataState ?: -1
        } catch (e: SecurityException) {
            -1
        }
                && taskFromManager.simOperator() == taskFromFactory.simOperator()
                && taskFromManager.networkCountryIso() == taskFromFactory.networkCountryIso()
                && taskFromManager.phoneType() == taskFromFactory.phoneType()
                && taskFromManager.networkOperatorName() == taskFromFactory.networkOperatorName()

    } ?: telephonyPhoneStateRepositories.first()
}
