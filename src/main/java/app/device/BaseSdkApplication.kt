package app.device

import android.app.Application
import android.app.AlarmManager
import app.config.ConfigCodec
import app.data.TaskDatabaseState
import app.db.TaskTable
import app.feature.FeatureToggler
import app.icmp.JobFactory
import app.mapping.SpeedTestConfigMapper
import app.result.TaskCreator
import app.sync.ConfigDownloader
import app.sync.ConfigSyncer
import app.sync.TaskCoordinator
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
import java.util.concurrent.atomic.AtomicBoolean
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.connectivity.ConnectionRepository
import app.data.DeviceConnectionRepository
import app.data.NetworkInfoProvider
import app.icmp.IcmpTestTask
import app.jobresult.JobResultBinder
import app.icmp.UploadThroughputTask
import app.icmp.ThroughputTest2
import app.icmp.ServerResponseTestTask
import app.icmp.JobType
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.network.NetworkCallbackMonitor
import app.network.detect.CellServiceStateDetector
import app.network.detect.ConnectivityProbe
import app.network.detect.ContinuousNetworkDetector
import app.services.ServiceContainer
import app.servicestate.ServiceStateDetectorFactory
import app.state.ConnectionStateFlags
import app.telemetry.JobIdFactory
import app.telemetry.NetworkUtils
import app.upload.UploadProviderFactory
import com.raltatia.sdk.common.measurements.base.CurrentWifiStatus
import com.raltatia.sdk.common.measurements.base.MeasurementContext
import device.util.CompositeSchedule
import events.EventRecorder
import job.Endpoint
import permission.status.PermissionStatus
import transfer.TrafficStatTagger
import video.measurement.ServiceBundle

/**
 * The SDK's service locator: holds the host Application and builds the SDK's collaborators once.
 */
abstract class BaseSdkApplication {

    lateinit var application: Application

    val initialisationStarted = AtomicBoolean(false)

    val executor: ExecutorService by lazy { ReportingExecutor(getCrashReporter()) }

    private val _deviceSdk by lazy { DeviceSdk() }
    private val _dateTimeRepository by lazy { DateTimeRepository() }
    private val _dataSource by lazy {
        ContentProviderDataSource(application.contentResolver, SdkProviderUris(providerAuthority(application)), _deviceSdk, getCrashReporter())
    }
    private val _keyValueRepository by lazy { KeyValueStore(_dataSource, KeyValueTable()) }
    private val _secureInfoRepository by lazy { SecureInfoRepository(_keyValueRepository) }
    private val _secretsInitialiser by lazy {
        SecretsInitialiser(AesCryptor(application.getString(R.string.sdk_secrets_key).toByteArray()), SecretsCryptor(deferredReporter))
            .also { it.crashReporter = deferredReporter }
    }

    /** The crash reporter is built from the secrets initialiser, so the initialiser reaches it through this. */
    private val deferredReporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) = getCrashReporter().initialise(apiConfigSecret)
        override fun report(e: Throwable) = getCrashReporter().report(e)
        override fun report(message: String?) = getCrashReporter().report(message)
        override fun report(e: Exception, message: String) = getCrashReporter().report(e, message)
    }

    abstract fun getCrashReporter(): CrashReporter

    fun getAppContext(): Application = application

    fun getContext(): Context = application

    fun deviceSdk(): DeviceSdk = _deviceSdk

    fun getDateTimeRepository(): DateTimeRepository = _dateTimeRepository

    fun dataSource(): DataSource = _dataSource

    fun keyValueRepository(): KeyValueRepository = _keyValueRepository

    fun preferenceFlagRepository(): PreferenceFlagRepository = PreferenceFlagStore(_keyValueRepository)

    fun getSecretsInitialiser(): SecretsInitialiser = _secretsInitialiser

    fun getSecureInfoRepository(): SecureInfoRepository = _secureInfoRepository

    fun getCrashCatcher(): CrashCatcher = CrashCatcher(getCrashReporter())

    fun getSnapshot(): SessionRepository = SessionRepository(_keyValueRepository, _dateTimeRepository)

    fun getCrashSettings(): CrashSettings = CrashSettings(_keyValueRepository)

    fun apiKeyStore(): ApiKeyStore = ApiKeyStore(_keyValueRepository)

    // Config sync and scheduling
    private val _configCodec by lazy {
        ConfigCodec(MeasurementConfigMapper(UploadConfigConverter(getCrashReporter()), SpeedTestConfigMapper(getCrashReporter())), TaskSchedulerConfigMapper())
    }
    private val _configRepository by lazy { ConfigRepository(_keyValueRepository, _configCodec) }
    private val _taskRepository by lazy { TaskRepository(_dataSource, TaskTable(), TaskMapper(this)) }
    private val _taskScheduler by lazy {
        TaskCoordinator(
            _taskRepository,
            ExecutorTaskScheduler(ReportingExecutor(getCrashReporter()), _dateTimeRepository),
            AlarmTaskScheduler(application, _deviceSdk, application.getSystemService(AlarmManager::class.java), PipelineTaskBundleMapper, getCrashReporter()),
            _dateTimeRepository,
            preferenceFlagRepository()
        )
    }
    private val _jobFactory by lazy { JobFactory(measurementJobs()) }
    private val _triggerFactory by lazy { TriggerFactory() }
    private val _triggerRegistry by lazy { TriggerRegistry(this) }
    private val _systemStatus by lazy { SystemStatus() }
    private val _featureToggler by lazy { FeatureToggler(emptyList()) }
    private val _configSyncer by lazy {
        ConfigSyncer(_configCodec, _configRepository, _taskScheduler, _triggerRegistry,
            _dateTimeRepository, getCrashReporter(), taskItemConfigMapper(), _featureToggler)
    }

    val deviceLocationJsonMapper = LocationJsonMapper

    fun configRepository(): ConfigRepository = _configRepository

    fun taskRepository(): TaskRepository = _taskRepository

    fun taskScheduler(): TaskCoordinator = _taskScheduler

    fun jobFactory(): JobFactory = _jobFactory

    fun triggerFactory(): TriggerFactory = _triggerFactory

    fun triggerRegistry(): TriggerRegistry = _triggerRegistry

    fun systemStatus(): SystemStatus = _systemStatus

    fun featureToggler(): FeatureToggler = _featureToggler

    fun configState(): TaskDatabaseState = TaskDatabaseState(_configRepository)

    fun configSyncer(): ConfigSyncer = _configSyncer

    /** Fetches the config from the back end named by the stored API secrets. */
    fun configDownloader(): ConfigDownloader = ConfigDownloader({
        _keyValueRepository.getString("sdk_secret", null)?.let { getSecretsInitialiser().initialiseSecrets(it).apiSecret?.apiEndpoint }
    }, _configSyncer, getCrashReporter())

    fun taskNetworkStatsCollectorFactory() = TaskNetworkStatsCollectorFactory(application, TrafficStatsReader(), _dateTimeRepository, _deviceSdk, null)

    fun taskItemConfigMapper(): TaskCreator = TaskCreator(
        _dateTimeRepository, _triggerFactory, _jobFactory, jobResultRepository(), ScheduleConfigMapper(), sharedJobDataRepository(),
        preferenceFlagRepository(), _systemStatus, taskNetworkStatsCollectorFactory(), taskStatsRepository(), _configRepository, locationRepository()
    )

    /** The stores below come with the results, data-usage and location code that implements them. */
    open fun jobResultRepository(): DatabaseJobResultRepository? = null

    open fun sharedJobDataRepository(): SharedJobDataRepository? = null

    open fun taskStatsRepository(): TaskStatsRepository? = null

    open fun locationRepository(): LocationRepository? = null

    companion object {
        /** The authority of the SDK's provider, as the manifest declares it. */
        fun providerAuthority(context: Context) = context.packageName + ".sdkprovider"
    }

    // Location
    fun getDeviceIdProvider(): DeviceIdProvider = DeviceIdProvider(keyValueRepository(), getDateTimeRepository())

    // Measurement tasks
    private val _permissionStatus by lazy { PermissionStatus(application, _deviceSdk) }
    private val _networkStateRepository by lazy {
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
        val wifiManager = application.getSystemService(WifiManager::class.java)
        NetworkInfoProvider(_deviceSdk, wifiManager, connectivityManager, NetworkCallbackMonitor(connectivityManager),
            _permissionStatus, IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifiManager))
    }
    private val _connectionRepository by lazy {
        DeviceConnectionRepository(_networkStateRepository, application.getSystemService(WifiManager::class.java),
            application.getSystemService(TelephonyManager::class.java))
    }
    private val _connectionStateFlags = object : ConnectionStateFlags {
        override fun isReady() = true
        override fun isActive() = true
        override fun isEnabled() = _permissionStatus.hasNetworkStatePermission() ?: true
        override fun isAvailable() = true
    }
    private val _serviceContainer by lazy {
        ServiceContainer(application, _connectionStateFlags, JobIdFactory(), continuousNetworkDetector(),
            ServiceStateDetectorFactory(), UploadProviderFactory(), ServiceBundle(connectivityProbe(), null, null), connectivityProbe(),
            _networkStateRepository, application.getSystemService(TelephonyManager::class.java), _deviceSdk, NetworkUtils.instance,
            TrafficStatTagger(), ApplicationInfo2(application, _deviceSdk))
    }

    fun connectionRepository(): ConnectionRepository = _connectionRepository

    /** The last location as the location repository, whichever is in place, knows it. */
    private val _lastKnownLocation = object : LocationRepository {
        override fun lastLocation() = locationRepository()?.lastLocation()
    }

    fun serviceContainer(): ServiceContainer = _serviceContainer

    private fun connectivityProbe() = ConnectivityProbe(_connectionStateFlags, application.getSystemService(ConnectivityManager::class.java))

    fun continuousNetworkDetector() = ContinuousNetworkDetector(connectivityProbe(), null)

    fun serviceStateDetector(jobType: JobType) = CellServiceStateDetector(application.getSystemService(TelephonyManager::class.java),
        false, jobType.name, MeasurementContext(), CompositeSchedule(_deviceSdk), _deviceSdk, _permissionStatus, ApplicationInfo2(application, _deviceSdk))

    private val _jobResultBinder by lazy { JobResultBinder() }

    fun jobResultBinder(): JobResultBinder = _jobResultBinder

    /** Builds the measurement jobs by type, each reporting its results to the job-result service. */
    fun measurementJobs(): Map<JobType, (String) -> Endpoint> = mapOf<JobType, (String) -> Endpoint>(
        JobType.THROUGHPUT_ICMP to { _ ->
            IcmpTestTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_ICMP), _connectionRepository)
        },
        JobType.THROUGHPUT_SERVER_RESPONSE to { _ ->
            ServerResponseTestTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_SERVER_RESPONSE), _lastKnownLocation, _connectionRepository)
        },
        JobType.THROUGHPUT_DOWNLOAD to { _ ->
            ThroughputTest2(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_DOWNLOAD), _connectionRepository)
        },
        JobType.THROUGHPUT_UPLOAD to { _ ->
            UploadThroughputTask(application, _serviceContainer, _dateTimeRepository, JobIdFactory(), EventRecorder(),
                continuousNetworkDetector(), serviceStateDetector(JobType.THROUGHPUT_UPLOAD), _connectionRepository)
        }
    ).mapValues { (_, build) -> { taskName: String -> build(taskName).also { it.jobListener = _jobResultBinder } } }
}
