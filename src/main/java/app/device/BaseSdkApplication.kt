package app.device

import android.app.Application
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

    companion object {
        /** The authority of the SDK's provider, as the manifest declares it. */
        fun providerAuthority(context: Context) = context.packageName + ".sdkprovider"
    }

    // Location
    fun getDeviceIdProvider(): DeviceIdProvider = DeviceIdProvider(keyValueRepository(), getDateTimeRepository())
}
