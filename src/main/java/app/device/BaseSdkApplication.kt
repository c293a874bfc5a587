/*
 * Holds the host Application and wires up the SDK's object graph. A key-value store over a
 * content-provider data source sits under settings, secrets and config, and these feed task
 * scheduling, config sync, trigger data sources and measurement jobs. Values in lazy properties
 * are built on first use and then shared, while many getters build a fresh object on every call,
 * so the kind of getter decides whether callers share state. application must be assigned before
 * any lazy value that reads it is touched, and the subclass supplies the crash reporter most
 * builders fetch. Job builders are keyed by JobType and attach a listener that stores each result
 * and passes it to the job-result binder.
 */
package app.device

import app.icmp.VideoTestTask
import app.media.MediaFactory
import app.checks.DependenciesChecker
import app.dependencies.DependencyVersion
import app.exoplayer.ExoPlayerVersionChecker
import app.exoplayer.HttpDataSourceFactoryProvider
import app.videolisteners.ExoPlayerVideoListenerFactory
import app.listeners.PlayerEventListenerFactory
import app.telemetry.AppUtilsMapper
import live.stream.ServiceHolder
import transfer.HttpDownloader
import app.common.LocationCallbackHelper
import android.app.Application
import android.app.AlarmManager
import app.config.ConfigCodec
import app.data.TaskDatabaseState
import app.db.TaskTable
import app.feature.FeatureToggler
import app.icmp.JobFactory
import app.mapping.SpeedTestConfigMapper
import app.result.ResultMapperRegistry
import app.connectivity.assistant.AssistantDependencies
import app.connectivity.assistant.ConnectivityAssistantJob
import schema.CoreResultItemToSchemaFieldsMapper
import app.result.TaskCreator
import app.sync.ConfigDownloader
import app.sync.ConfigSyncer
import app.sync.TaskCoordinator
import app.sync.TaskStateResolver
import app.task.scheduling.AlarmTaskScheduler
import app.task.scheduling.ExecutorTaskScheduler
import app.telemetry.LocationJsonMapper
import app.telemetry.PipelineTaskBundleMapper
import app.telemetry.SystemStatus
import app.telemetry.TrafficStatsReader
import app.trigger2.TriggerFactory
import app.trigger2.TriggerRegistry
import ca.TaskNetworkStatsCollectorFactory
import db.ConfigRepository
import db.DatabaseJobResultRepository
import db.LocationRepository
import db.SharedJobDataRepository
import db.TaskRepository
import db.TaskStatsRepository
import m7.ScheduleConfigMapper
import serialization.converters.MeasurementConfigMapper
import location.internal.VideoConfigMapper
import app.innertube.InnerTubeConfigMapper
import serialization.converters.TaskSchedulerConfigMapper
import serialization.converters.UploadConfigConverter
import task.mapping.TaskMapper
import android.content.Context
import app.crash.CrashReporter
import app.crash.CrashSettings
import app.sdk.ApiKeyStore
import pa.CrashCatcher
import y8.SecureInfoRepository
import app.crypto.AesCryptor
import app.data.DataSource
import app.data.PublicIpStore
import app.data.TaskDataUsageStore
import app.data.TaskHistory
import app.db.JobResultTable
import app.db.TaskStatsTable
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.mapper.TaskStatsMapper
import com.google.android.gms.internal.measurement.c_2
import db.CompletedTasksRepository
import db.PublicIpRepository
import app.data.KeyValueStore
import app.data.PreferenceFlagStore
import app.db.KeyValueTable
import app.dispatch.DateTimeRepository
import app.sdk.SdkProviderUris
import app.sdk.SecretsInitialiser
import app.secrets.SecretsCryptor
import app.storage.KeyValueRepository
import db.PreferenceFlagRepository
import meteor.test.and.grade.internet.connection.speed.R
import provider.ContentProviderDataSource
import location.internal.DeviceIdProvider
import java.util.concurrent.ExecutorService
import android.os.Build
import app.data.AppVisibilityRepository
import app.sync.CollectionController
import app.task.scheduling.TaskFactory
import app.telephony.TelephonyManagerProvider
import com.raltatia.sdk.data.receiver.PipelineAlarmReceiver
import com.raltatia.sdk.data.task.LongRunningJobService
import db.NetworkStateRepository
import telephony.DeviceStateHelper
import telephony.MeasurementHelper
import telephony.NetworkDetailsRepository
import telephony.PingMeasurementDao
import telephony.SimStateRepository
import telephony.StateMapper
import telephony.TelephonyPhoneStateRepository
import java.util.concurrent.atomic.AtomicBoolean
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.data.AudioDataSource
import app.data.BatteryDataSource
import app.data.CallStateDataSource
import app.data.CellDataSource
import app.data.CellularConnectedDataSource
import app.data.DeviceBootJobTrigger
import app.data.DeviceConnectionRepository
import app.data.DeviceShutdownJobTrigger
import app.data.LocationExpiredTrigger
import app.data.LocationImprovedTrigger
import app.data.LocationSettingsTrigger
import app.data.NetworkDataSource
import app.data.NetworkInfoProvider
import app.data.PowerDataSource
import app.data.ReceiverRegistry
import app.data.ScreenDataSource
import app.data.TelephonyManagerRepository
import app.data.WifiConnectedTrigger
import app.data.WifiOnOffTrigger
import app.data.WifiScanJobTrigger
import app.location.DeviceLocationRepository
import app.location.LiveLocationSettingsRepository
import app.location.ServiceStateDetectorFactory
import app.network.NetworkCallbackMonitor
import app.stabiliser.NetworkEventStabiliser
import app.style.StyleResources
import app.telephony.TelephonyRepository
import app.trigger2.AppLifecycleDataSource
import app.trigger2.AppStandbyDataSource
import app.trigger2.NetworkConnectionTrigger
import app.trigger2.NetworkGenerationDataSource
import com.raltatia.sdk.common.measurements.base.CurrentWifiStatus
import db.LocationSettingsRepository
import location.LocationRepository as PlatformLocationSource
import net.syrovel.LocationLiveData
import permission.status.PermissionStatus
import app.connectivity.ConnectionRepository
import app.icmp.IcmpTestTask
import app.jobresult.JobResultBinder
import app.icmp.UploadThroughputTask
import app.icmp.ThroughputTest2
import app.icmp.DownloadSpeedTask
import app.icmp.ServerResponseTestTask
import app.icmp.JobType
import app.network.detect.CellServiceStateDetector
import app.network.detect.ConnectivityProbe
import app.network.detect.ContinuousNetworkDetector
import app.services.ServiceContainer
import app.state.ConnectionStateFlags
import app.telemetry.JobIdFactory
import app.telemetry.NetworkUtils
import app.upload.UploadProviderFactory
import com.raltatia.sdk.common.measurements.base.MeasurementContext
import device.util.CompositeSchedule
import events.EventRecorder
import job.Endpoint
import job.JobListener
import job.JobResult
import transfer.TrafficStatTagger
import video.measurement.ServiceBundle
import app.result.BaseResultMapper
import mappers.SpeedTestResultMapper
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.data.PublicIpJob
import core.CoreJob
import transfer.DefaultTransferFactory
import transfer.SendResultsJob

/**
 * The SDK's service locator: holds the host Application and builds the SDK's collaborators once.
 */
abstract class BaseSdkApplication {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and so does
     * touching any lazy value below that reads it.
     */
    lateinit var application: Application

    /**
     * compareAndSet(false, true) succeeds for only one caller. Nothing in this class reads or sets
     * it.
     */
    val initialisationStarted = AtomicBoolean(false)

    /**
     * Built on first use with the subclass's crash reporter, and executor() returns this same
     * instance.
     */
    val executor: ExecutorService by lazy { ReportingExecutor(getCrashReporter()) }

    private val _deviceSdk by lazy { DeviceSdk() }
    private val _dateTimeRepository by lazy { DateTimeRepository() }
    /**
     * Its provider URIs use the authority from providerAuthority, so a host package app.host gives
     * app.host.sdkprovider.
     */
    private val _dataSource by lazy {
        ContentProviderDataSource(application.contentResolver, SdkProviderUris(providerAuthority(application)), _deviceSdk, getCrashReporter())
    }
    /**
     * This single key-value store sits behind secure info, flags, sessions, crash settings, the
     * API key store, the config repository, the shared job data and the public-IP store.
     */
    private val _keyValueRepository by lazy { KeyValueStore(_dataSource, KeyValueTable()) }
    private val _secureInfoRepository by lazy { SecureInfoRepository(_keyValueRepository) }
    /**
     * The cryptor's key is the UTF-8 bytes of a string resource. The secrets cryptor and the
     * initialiser's crashReporter, which is set after construction, both get the deferred
     * forwarder below rather than getCrashReporter() directly.
     */
    private val _secretsInitialiser by lazy {
        SecretsInitialiser(AesCryptor(application.getString(R.string.sdk_secrets_key).toByteArray()), SecretsCryptor(deferredReporter))
            .also { it.crashReporter = deferredReporter }
    }

    /** The crash reporter is built from the secrets initialiser, so the initialiser reaches it through this. */
    private val deferredReporter = object : CrashReporter {
        // Each method calls getCrashReporter() only when it runs, so creating this object resolves
        // nothing.
        override fun initialise(apiConfigSecret: String) = getCrashReporter().initialise(apiConfigSecret)
        override fun report(e: Throwable) = getCrashReporter().report(e)
        override fun report(message: String?) = getCrashReporter().report(message)
        override fun report(e: Exception, message: String) = getCrashReporter().report(e, message)
    }

    /**
     * This is called in almost every builder below, so a subclass that returns a new reporter on
     * each call gives each collaborator its own.
     */
    abstract fun getCrashReporter(): CrashReporter

    fun getAppContext(): Application = application

    fun getContext(): Context = application

    fun deviceSdk(): DeviceSdk = _deviceSdk

    fun getDateTimeRepository(): DateTimeRepository = _dateTimeRepository

    fun dataSource(): DataSource = _dataSource

    fun keyValueRepository(): KeyValueRepository = _keyValueRepository

    /**
     * Returns a new flag store on each call, each one over the shared key-value store.
     */
    fun preferenceFlagRepository(): PreferenceFlagRepository = PreferenceFlagStore(_keyValueRepository)

    fun getSecretsInitialiser(): SecretsInitialiser = _secretsInitialiser

    fun getSecureInfoRepository(): SecureInfoRepository = _secureInfoRepository

    /**
     * Returns a new catcher on each call, wrapped around the subclass's crash reporter.
     */
    fun getCrashCatcher(): CrashCatcher = CrashCatcher(getCrashReporter())

    /**
     * Builds a new SessionRepository on each call from the shared key-value and date-time
     * repositories.
     */
    fun getSnapshot(): SessionRepository = SessionRepository(_keyValueRepository, _dateTimeRepository)

    fun getCrashSettings(): CrashSettings = CrashSettings(_keyValueRepository)

    fun apiKeyStore(): ApiKeyStore = ApiKeyStore(_keyValueRepository)

    // Config sync and scheduling
    private val _configCodec by lazy {
        // Each config mapper that takes a crash reporter gets it from its own call to
        // getCrashReporter().
        ConfigCodec(MeasurementConfigMapper(UploadConfigConverter(getCrashReporter()), SpeedTestConfigMapper(getCrashReporter()), VideoConfigMapper(getCrashReporter()), InnerTubeConfigMapper()), TaskSchedulerConfigMapper())
    }
    /**
     * Keeps the config in the shared key-value store, read and written through the codec.
     */
    private val _configRepository by lazy { ConfigRepository(_keyValueRepository, _configCodec) }
    /**
     * The task mapper receives this locator itself.
     */
    private val _taskRepository by lazy { TaskRepository(_dataSource, TaskTable(), TaskMapper(this)) }
    private val _taskScheduler by lazy {
        // Building the coordinator also builds the trigger factory, through the state resolver. It
        // gives the immediate scheduler its own ReportingExecutor instead of executor.
        TaskCoordinator(
            _taskRepository,
            ExecutorTaskScheduler(ReportingExecutor(getCrashReporter()), _dateTimeRepository),
            AlarmTaskScheduler(application, _deviceSdk, application.getSystemService(AlarmManager::class.java), PipelineTaskBundleMapper, getCrashReporter()),
            _dateTimeRepository,
            preferenceFlagRepository(),
            completedTasksRepository(),
            TaskStateResolver(_configRepository, NetworkUtils.instance, _triggerFactory, _taskRepository, _dateTimeRepository)
        )
    }
    /**
     * Joins the two builder maps. A key present in both would take the speed-test builder, but the
     * two maps share no key.
     */
    private val _jobFactory by lazy { JobFactory(measurementJobs() + speedTestJobs()) }
    private val _triggerFactory by lazy { TriggerFactory(this) }
    /**
     * The callback is bound to the scheduler's trigger monitor when the registry is built, so
     * building the registry also builds the task coordinator.
     */
    private val _triggerRegistry by lazy { TriggerRegistry(this).also { it.onTriggersUpdated = _taskScheduler.triggerMonitor::watch } }
    private val _systemStatus by lazy { SystemStatus(application) }
    /**
     * Built with an empty list of toggles, and ConfigSyncer gets this same instance.
     */
    private val _featureToggler by lazy { FeatureToggler(emptyList()) }
    /**
     * Takes a TaskCreator made at this moment through taskItemConfigMapper, which is not shared
     * with later callers of that getter.
     */
    private val _configSyncer by lazy {
        ConfigSyncer(_configCodec, _configRepository, _taskScheduler, _triggerRegistry,
            _dateTimeRepository, getCrashReporter(), taskItemConfigMapper(), _featureToggler)
    }

    /**
     * Refers to the LocationJsonMapper object itself, so nothing is built here.
     */
    val deviceLocationJsonMapper = LocationJsonMapper

    fun configRepository(): ConfigRepository = _configRepository

    fun taskRepository(): TaskRepository = _taskRepository

    fun taskScheduler(): TaskCoordinator = _taskScheduler

    fun jobFactory(): JobFactory = _jobFactory

    fun triggerFactory(): TriggerFactory = _triggerFactory

    fun triggerRegistry(): TriggerRegistry = _triggerRegistry

    fun systemStatus(): SystemStatus = _systemStatus

    fun featureToggler(): FeatureToggler = _featureToggler

    /**
     * Returns a new state object on each call, and it reads the config repository on every
     * property access.
     */
    fun configState(): TaskDatabaseState = TaskDatabaseState(_configRepository)

    fun configSyncer(): ConfigSyncer = _configSyncer

    /** Fetches the config from the back end named by the stored API secrets. */
    fun configDownloader(): ConfigDownloader = ConfigDownloader({
        // Runs each time the downloader asks. If no sdk_secret is stored, or no API secret is
        // decoded from it, the endpoint is null.
        _keyValueRepository.getString("sdk_secret", null)?.let { getSecretsInitialiser().initialiseSecrets(it).apiSecret?.apiEndpoint }
    }, _configSyncer, getCrashReporter())

    /**
     * Returns a new collector factory on each call, each over a new TrafficStatsReader and with
     * null as its last argument, so every TaskCreator gets its own.
     */
    fun taskNetworkStatsCollectorFactory() = TaskNetworkStatsCollectorFactory(application, TrafficStatsReader(), _dateTimeRepository, _deviceSdk, null)

    /**
     * Calls the open repository getters, so a subclass override of any of them reaches every
     * TaskCreator built here.
     */
    fun taskItemConfigMapper(): TaskCreator = TaskCreator(
        _dateTimeRepository, _triggerFactory, _jobFactory, jobResultRepository(), ScheduleConfigMapper(), sharedJobDataRepository(),
        preferenceFlagRepository(), _systemStatus, taskNetworkStatsCollectorFactory(), taskStatsRepository(), _configRepository, locationRepository()
    )

    /**
     * Open, so a subclass may return a different repository. The default is the shared lazy
     * instance.
     */
    open fun jobResultRepository(): DatabaseJobResultRepository = _jobResultRepository

    /**
     * Returns a new repository over the shared key-value store on each call. The video task gets
     * one as well.
     */
    open fun sharedJobDataRepository(): SharedJobDataRepository = SharedJobDataRepository(_keyValueRepository)

    open fun taskStatsRepository(): TaskStatsRepository = _taskStatsRepository

    open fun locationRepository(): LocationRepository = _locationRepository

    companion object {
        /** The authority of the SDK's provider, as the manifest declares it. */
        fun providerAuthority(context: Context) = context.packageName + ".sdkprovider"
    }

    // Location
    fun getDeviceIdProvider(): DeviceIdProvider = DeviceIdProvider(keyValueRepository(), getDateTimeRepository())

    // Commands
    private val _componentRegistry by lazy {
        // Each entry pairs a component class name with an API level: BASE, which is 1, for the
        // alarm receiver, and LOLLIPOP, which is 21, for the long-running job service.
        ComponentRegistry(application, listOf(
            ComponentRegistry.Entry(PipelineAlarmReceiver::class.java.name, Build.VERSION_CODES.BASE),
            ComponentRegistry.Entry(LongRunningJobService::class.java.name, Build.VERSION_CODES.LOLLIPOP)
        ))
    }
    /**
     * Shared, so release() posts the removal of the same listener that attach() added.
     */
    private val _applicationDelegate by lazy { ApplicationDelegate(application) }
    private val _telephonyManagerProvider by lazy { TelephonyManagerProvider(application) }
    /** One per active subscription, or one for the default manager. */
    private val _phoneStateRepositories by lazy {
        // Computed only once, so subscriptions that appear later are not picked up. With neither
        // subscriptions nor a default manager, the list is empty.
        _telephonyManagerProvider.bySubscriptionId().values.ifEmpty { listOfNotNull(_telephonyManagerProvider.defaultTelephonyManager) }
            .map { TelephonyPhoneStateRepository(it) }
    }

    fun componentRegistry(): ComponentRegistry = _componentRegistry

    fun applicationDelegate(): ApplicationDelegate = _applicationDelegate

    /**
     * Returns a new controller on each call, and each call also builds a new ConfigDownloader. The
     * scheduler and syncer are shared.
     */
    fun collectionController(): CollectionController = CollectionController(_taskScheduler, configDownloader(), _configSyncer)

    /**
     * Returns a new factory on each call, each handed this locator.
     */
    fun taskFactory(): TaskFactory = TaskFactory(this)

    fun phoneStateRepositories(): List<TelephonyPhoneStateRepository> = _phoneStateRepositories

    /**
     * Returns the same list as phoneStateRepositories().
     */
    fun telephonyPhoneStateRepositories(): List<TelephonyPhoneStateRepository> = _phoneStateRepositories

    fun telephonyManagerProvider(): TelephonyManagerProvider = _telephonyManagerProvider

    fun subscriptionId(): Int = _telephonyManagerProvider.subscriptionId()

    /**
     * Returns a new helper on each call, built over the shared data source and device SDK.
     */
    fun deviceStateHelperFactory(): DeviceStateHelper = DeviceStateHelper(null, MeasurementHelper(), _dataSource, _deviceSdk, StateMapper())

    fun simStateRepository(): SimStateRepository = SimStateRepository()

    fun networkDetailsRepository(): NetworkDetailsRepository = NetworkDetailsRepository()

    fun pingMeasurementDao(): PingMeasurementDao = PingMeasurementDao()


    // Data stores
    private val _taskStatsRepository by lazy { TaskDataUsageStore(_dataSource, TaskStatsMapper(), TaskStatsTable()) }
    /**
     * Shared by the task coordinator and completedTasksRepository().
     */
    private val _completedTasksRepository by lazy { TaskHistory(_dateTimeRepository) }
    /** Kept and read back through the registry's mapper of each job type. */
    private val _jobResultRepository by lazy {
        // Building this repository also builds the result mapper registry it takes its mappers
        // from.
        DatabaseJobResultRepository(_dataSource, JobResultTable(), _resultMapperRegistry.jobResultMappers)
    }

    /**
     * Built fresh on each call, so each PUBLIC_IP job gets its own store over the shared config
     * and key-value stores.
     */
    fun publicIpRepository(): PublicIpRepository =
        PublicIpStore(_configRepository, c_2(IpV4Obfuscator(), IpV6Obfuscator()), _keyValueRepository)

    fun completedTasksRepository(): CompletedTasksRepository = _completedTasksRepository

    // Triggers
    private val _networkStateRepository by lazy {
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        val wifi = application.getSystemService(WifiManager::class.java)
        // Shared by the network generation source, the device connection repository, the service
        // container and the CORE job, so all of them read one network state.
        NetworkInfoProvider(_deviceSdk, wifi, connectivity, NetworkCallbackMonitor(connectivity),
            PermissionStatus(application, _deviceSdk), IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifi))
    }
    /**
     * A NetworkDataSource built on this stabiliser sets itself as its networkConnectedListener,
     * replacing any earlier one.
     */
    private val _networkEventStabiliser by lazy { NetworkEventStabiliser(application) }
    /**
     * One instance serves the location repository, the service container and locationValidator().
     */
    private val _locationValidator by lazy { ServiceStateDetectorFactory(_configRepository, _dateTimeRepository) }
    /**
     * The platform location source is passed as a lambda, so the repository decides when, and how
     * often, it is created.
     */
    private val _locationRepository by lazy { DeviceLocationRepository({ PlatformLocationSource(application) }, _locationValidator) }
    private val _receiverRegistry by lazy { ReceiverRegistry() }
    private val _screenDataSource by lazy { ScreenDataSource(application) }
    /**
     * Built once through a throwaway TaskFactory, and telephonyRepository() returns this instance.
     */
    private val _telephonyRepository by lazy { taskFactory().createDefaultTelephonyTask() }
    private val _callStateDataSource by lazy {
        // The telephony repository passed in rebuilds its per-subscription map on every read.
        CallStateDataSource(application, _configRepository, TelephonyManagerRepository(
            application.getSystemService(TelephonyManager::class.java), application.getSystemService(SubscriptionManager::class.java)))
    }
    /**
     * Combines the shared telephony repository with the shared network state.
     */
    private val _networkGenerationDataSource by lazy { NetworkGenerationDataSource(_telephonyRepository, _networkStateRepository) }
    /**
     * connectionRepository() returns this same instance, and the throughput, download and video
     * jobs all receive it, so they share one listener list and one snapshot.
     */
    private val _deviceConnectionRepository by lazy {
        DeviceConnectionRepository(_networkStateRepository, application.getSystemService(WifiManager::class.java), application.getSystemService(TelephonyManager::class.java))
    }

    /** The data sources the trigger factory made, one per family, shared by that family's triggers. */
    var locationSettingsUpdatedDataSource: LocationSettingsTrigger? = null
    var wifiOnOffTriggerDataSource: WifiOnOffTrigger? = null
    var wifiConnectedStateTriggerDataSource: WifiConnectedTrigger? = null
    var cellularConnectedStateTriggerDataSource: CellularConnectedDataSource? = null
    var appLifecycleTriggerDataSource: AppLifecycleDataSource? = null
    /**
     * Also written by appVisibilityRepository(), which fills it when it is still null.
     */
    var appVisibilityRepository: AppVisibilityRepository? = null
    var wifiSsidMatcher: StyleResources? = null
    var deviceBootTriggerDataSource: DeviceBootJobTrigger? = null
    var deviceShutdownTriggerDataSource: DeviceShutdownJobTrigger? = null
    var powerConnectedStateTriggerDataSource: PowerDataSource? = null
    var batteryStateTriggerDataSource: BatteryDataSource? = null
    var audioStateTriggerDataSource: AudioDataSource? = null
    var locationHasImprovedDataSource: LocationImprovedTrigger? = null
    var locationExpiredDataSource: LocationExpiredTrigger? = null
    var appStandbyBucketDataSource: AppStandbyDataSource? = null
    var cellTriggerDataSource: CellDataSource? = null
    var networkConnectedTriggerDataSource: NetworkDataSource? = null
    var connectionChangedDataSource: NetworkConnectionTrigger? = null
    var wifiScanTriggerDataSource: WifiScanJobTrigger? = null

    /** Made by whichever asks first: the visibility command or the trigger factory. */
    fun appVisibilityRepository(): AppVisibilityRepository = synchronized(this) {
        // The lock on this instance makes two concurrent first calls agree on one repository.
        // Later calls return the stored one.
        appVisibilityRepository ?: AppVisibilityRepository().also { appVisibilityRepository = it }
    }

    fun networkStateRepository(): NetworkStateRepository = _networkStateRepository

    fun networkEventStabiliser(): NetworkEventStabiliser = _networkEventStabiliser

    /**
     * Returns a new repository over a new LocationLiveData on each call.
     */
    fun locationSettingsRepository(): LocationSettingsRepository = LiveLocationSettingsRepository(LocationLiveData(application))

    fun locationValidator(): ServiceStateDetectorFactory = _locationValidator

    fun receiverRegistry(): ReceiverRegistry = _receiverRegistry

    fun screenDataSource(): ScreenDataSource = _screenDataSource

    fun callStateDataSource(): CallStateDataSource = _callStateDataSource

    /**
     * Looked up from the system on every call rather than kept.
     */
    fun audioManager(): AudioManager = application.getSystemService(AudioManager::class.java)

    fun executor(): ExecutorService = executor

    fun telephonyRepository(): TelephonyRepository = _telephonyRepository

    fun networkGenerationDataSource(): NetworkGenerationDataSource = _networkGenerationDataSource

    fun deviceConnectionRepository(): DeviceConnectionRepository = _deviceConnectionRepository

    // Measurement tasks
    /** Asks the Application the SDK runs in now. */
    private val _permissionStatus get() = PermissionStatus(application, _deviceSdk)
    /**
     * isEnabled asks a new PermissionStatus each time, and a null answer counts as enabled.
     */
    private val _connectionStateFlags = object : ConnectionStateFlags {
        override fun isReady() = true
        override fun isActive() = true
        override fun isEnabled() = _permissionStatus.hasNetworkStatePermission() ?: true
        override fun isAvailable() = true
    }
    private val _serviceContainer by lazy {
        // connectivityProbe() is called twice here, so the service bundle and the container hold
        // separate probes. The ResultCallback overrides nothing.
        ServiceContainer(application, _connectionStateFlags, JobIdFactory(), continuousNetworkDetector(),
            _locationValidator, UploadProviderFactory(), ServiceBundle(connectivityProbe(), NetworkProvider(), object : ResultCallback {}), connectivityProbe(),
            _networkStateRepository, application.getSystemService(TelephonyManager::class.java), _deviceSdk, NetworkUtils.instance,
            TrafficStatTagger(), ApplicationInfo2(application, _deviceSdk))
    }

    fun connectionRepository(): ConnectionRepository = _deviceConnectionRepository

    fun serviceContainer(): ServiceContainer = _serviceContainer

    /**
     * Returns a new probe on each call, each sharing the connection flags.
     */
    private fun connectivityProbe() = ConnectivityProbe(_connectionStateFlags, application.getSystemService(ConnectivityManager::class.java))

    /**
     * Returns a new detector, with a new probe, on each call. Each job builder calls this for its
     * own.
     */
    fun continuousNetworkDetector() = ContinuousNetworkDetector(connectivityProbe(), null)

    /**
     * Returns a new detector on each call, named by the job type, so every measurement job gets
     * its own.
     */
    fun serviceStateDetector(jobType: JobType) = CellServiceStateDetector(application.getSystemService(TelephonyManager::class.java),
        false, jobType.name, MeasurementContext(), CompositeSchedule(_deviceSdk), _deviceSdk, _permissionStatus, ApplicationInfo2(application, _deviceSdk))

    /**
     * First access registers the binder as the task coordinator's stateListener, building the
     * coordinator if it does not exist yet.
     */
    private val _jobResultBinder by lazy { JobResultBinder(speedTestResultMappers()).also { _taskScheduler.stateListener = it } }

    fun jobResultBinder(): JobResultBinder = _jobResultBinder

    /** Keeps a job's final result in its task's results store, then hands it on to the job-result service. */
    private fun storingListener(job: Endpoint) = object : JobListener {
        // Progress and errors are passed on under the job's own type name.
        override fun onProgress(jobType: String, result: JobResult) = _jobResultBinder.onProgress(jobType, result)

        override fun onJobResult(jobType: String, result: JobResult) {
            // The result is stored only when the job has a task with a results store. The binder
            // is told either way, after the store.
            job.task?.results?.addResult(result)
            _jobResultBinder.onJobResult(jobType, result)
        }

        override fun onError(jobType: String, error: String) = _jobResultBinder.onError(jobType, error)
    }

    /** Builds the measurement jobs by type, each storing its results and reporting them to the job-result service. */
    fun measurementJobs(): Map<JobType, (String) -> Endpoint> = mapOf<JobType, (String) -> Endpoint>(
        JobType.THROUGHPUT_ICMP to { _ ->
            IcmpTestTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_ICMP), _deviceConnectionRepository)
        },
        JobType.THROUGHPUT_SERVER_RESPONSE to { _ ->
            ServerResponseTestTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_SERVER_RESPONSE), locationRepository(), _deviceConnectionRepository)
        },
        JobType.THROUGHPUT_DOWNLOAD to { _ ->
            ThroughputTest2(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_DOWNLOAD), _deviceConnectionRepository)
        },
        JobType.THROUGHPUT_UPLOAD to { _ ->
            UploadThroughputTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_UPLOAD), _deviceConnectionRepository)
        },
        JobType.VIDEO to { _ -> videoTestTask() },
        JobType.DOWNLOAD_SPEED to { _ ->
            DownloadSpeedTask(application, _serviceContainer, SpeedTestConfigMapper(getCrashReporter()), _dateTimeRepository, JobIdFactory(),
                EventRecorder(), continuousNetworkDetector(), serviceStateDetector(JobType.DOWNLOAD_SPEED), _deviceConnectionRepository)
        },
        JobType.CONNECTIVITY_ASSISTANT to { _ -> connectivityAssistantJob() },
        JobType.CORE to { _ -> CoreJob(application, _networkStateRepository, locationRepository(), telephonyRepository(), JobIdFactory()) },
        JobType.PUBLIC_IP to { _ -> PublicIpJob(publicIpRepository(), JobIdFactory()) },
        JobType.SEND_RESULTS to { _ -> SendResultsJob(DefaultTransferFactory(TrafficStatTagger(), getCrashReporter()).createUploader(), JobIdFactory()) }
    ).mapValues { (_, build) -> { taskName: String -> build(taskName).also { it.jobListener = storingListener(it) } } }

    // Video test
    fun videoTestTask(): VideoTestTask {
        // One tagger is shared by the downloader and the location callback helper.
        val tagger = TrafficStatTagger()
        // One checker is used both by the version checker and directly by the task.
        val dependenciesChecker = DependenciesChecker()
        // The API secret is read once, at build time, and is null when no sdk_secret is stored.
        // serviceStateDetector(VIDEO) is called twice, which gives two separate detectors.
        return VideoTestTask(application, _serviceContainer, app.style.StyleResources(), _dateTimeRepository, sharedJobDataRepository(), JobIdFactory(),
            _deviceSdk, MediaFactory(), ExoPlayerVersionChecker(dependenciesChecker), ExoPlayerVideoListenerFactory(), PlayerEventListenerFactory(),
            HttpDataSourceFactoryProvider(), AppUtilsMapper(), ServiceHolder(HttpDownloader(tagger), LocationCallbackHelper(tagger)),
            _keyValueRepository.getString("sdk_secret", null)?.let { getSecretsInitialiser().initialiseSecrets(it).apiSecret },
            dependenciesChecker, DependencyVersion(), EventRecorder(), continuousNetworkDetector(), serviceStateDetector(JobType.VIDEO),
            _deviceConnectionRepository, serviceStateDetector(JobType.VIDEO))
    }

    // Active tasks (speed test)
    /** The tasks running now, the tasks waiting to run and the stored tasks. */
    fun jobRecords(): List<app.sync.Task> = _taskScheduler.runningTasks
    fun finishedJobRecords(): List<app.sync.Task> = _taskScheduler.pendingTasks
    /**
     * Queries the task repository on every call, while the two above return the coordinator's
     * lists.
     */
    fun scheduledJobs(): List<app.sync.Task> = _taskRepository.getTasks()

    // Results (mappers)
    /** Converts the connectivity assistant's results to their broadcast JSON. */
    val jsonUtils = json.JsonUtils()
    /**
     * Built by whichever comes first: the job result repository or the binder's mapper list.
     */
    private val _resultMapperRegistry by lazy { ResultMapperRegistry() }

    fun resultMapperRegistry(): ResultMapperRegistry = _resultMapperRegistry

    /** Matches the config's recipes against the newest CORE result its task store keeps under "assistant". */
    internal fun connectivityAssistantJob() = ConnectivityAssistantJob(
        AssistantDependencies(_jobResultRepository, CompositeSchedule(CoreResultItemToSchemaFieldsMapper()), _configRepository),
        _dateTimeRepository, application, jsonUtils, JobIdFactory())

    // Speed test
    val taskDatabase: TaskCoordinator get() = _taskScheduler
    /**
     * Each read builds a new state object through configState().
     */
    val databaseState: TaskDatabaseState get() = configState()
    /**
     * Each read builds a new TaskCreator.
     */
    val taskResolver: TaskCreator get() = taskItemConfigMapper()

    /**
     * One mapper instance serves every speed-test listener.
     */
    private val _speedTestResultMapper = SpeedTestResultMapper()

    /** The speed test's latency and upload jobs are the ping and upload jobs, each result handed on in the speed test's form under the speed-test job's name. */
    fun speedTestJobs(): Map<JobType, (String) -> Endpoint> = mapOf(
        JobType.LATENCY to JobType.THROUGHPUT_ICMP, JobType.UPLOAD_SPEED to JobType.THROUGHPUT_UPLOAD
    ).mapValues { (speedTestJob, job) -> { taskName: String -> measurementJobs().getValue(job)(taskName).also { it.jobListener = speedTestListener(speedTestJob.name, it) } } }

    /**
     * The job comes from a freshly built measurementJobs() map, and this listener replaces its
     * storing listener, so a speed-test result is stored once, here. For example, a
     * THROUGHPUT_ICMP job built as LATENCY reports its progress and errors under "LATENCY".
     */
    private fun speedTestListener(name: String, job: Endpoint) = object : JobListener {
        override fun onProgress(jobType: String, result: JobResult) = _jobResultBinder.onProgress(name, result)

        override fun onJobResult(jobType: String, result: JobResult) {
            job.task?.results?.addResult(result)
            // When the mapper returns null the binder gets no result, though the raw result was
            // already stored.
            _speedTestResultMapper.map(name, result)?.let { _jobResultBinder.onJobResult(name, it) }
        }

        override fun onError(jobType: String, error: String) = _jobResultBinder.onError(name, error)
    }

    /** The job-result service sends the speed test's results in their mappers' form. */
    private fun speedTestResultMappers(): Map<String, BaseResultMapper<*>> = with(_resultMapperRegistry) {
        // Keyed by job type name. DOWNLOAD_SPEED, PUBLIC_IP and CORE jobs report under their own
        // names, while LATENCY and UPLOAD_SPEED results arrive under the names their speed-test
        // listeners pass.
        mapOf(JobType.LATENCY.name to latencyResultMapper, JobType.DOWNLOAD_SPEED.name to downloadResultMapper, JobType.UPLOAD_SPEED.name to uploadResultMapper,
            JobType.PUBLIC_IP.name to publicIpResultMapper, JobType.CORE.name to coreResultMapper)
    }
}
