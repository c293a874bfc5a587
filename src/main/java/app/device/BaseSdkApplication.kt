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
import app.data.PublicIpStore
import app.data.TaskDataUsageStore
import app.data.TaskHistory
import app.db.JobResultTable
import app.db.TaskStatsTable
import app.result.IpWifiResultMapper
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
import provider.LocationProvider
import location.internal.DeviceIdProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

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
            preferenceFlagRepository(),
            completedTasksRepository()
        )
    }
    private val _jobFactory by lazy { JobFactory(emptyMap()) }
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

    open fun jobResultRepository(): DatabaseJobResultRepository = _jobResultRepository

    open fun sharedJobDataRepository(): SharedJobDataRepository = SharedJobDataRepository(_keyValueRepository)

    open fun taskStatsRepository(): TaskStatsRepository = _taskStatsRepository

    open fun locationRepository(): LocationRepository = _locationRepository

    companion object {
        /** The authority of the SDK's provider, as the manifest declares it. */
        fun providerAuthority(context: Context) = context.packageName + ".sdkprovider"
    }

    // Location
    fun getDeviceIdProvider(): DeviceIdProvider = DeviceIdProvider(keyValueRepository(), getDateTimeRepository())

    // Data stores
    private val _taskStatsRepository by lazy { TaskDataUsageStore(_dataSource, TaskStatsMapper(), TaskStatsTable()) }
    private val _completedTasksRepository by lazy { TaskHistory(_dateTimeRepository) }
    /** The result mappers of the job types whose results are read back. */
    private val _jobResultRepository by lazy {
        DatabaseJobResultRepository(_dataSource, JobResultTable(), mapOf("PUBLIC_IP" to IpWifiResultMapper(0)))
    }
    private val _locationRepository by lazy { LocationRepository(LocationProvider(this), _configRepository) }

    fun publicIpRepository(): PublicIpRepository =
        PublicIpStore(_configRepository, c_2(IpV4Obfuscator(), IpV6Obfuscator()), _keyValueRepository)

    fun completedTasksRepository(): CompletedTasksRepository = _completedTasksRepository
}
