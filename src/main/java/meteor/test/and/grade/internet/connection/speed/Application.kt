package meteor.test.and.grade.internet.connection.speed

import android.os.Bundle
import app.device.SdkApplication
import app.task.scheduling.CommandType
import app.util.BundleUtils
import com.raltatia.sdk.data.task.TaskSdkService
import app.di.CoverageMapModule
import app.logging.AndroidLoggerFactory
import app.maps.MapPreferences
import branding.BrandingSettings
import network.NetworkModule
import org.koin.core.context.startKoin
import app.di.AppModules
import app.speedtest.dao.HistoryDao
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ratings.AppRepository
import remoteconfig.FirebaseConfig
import app.jobresult.JobResultUseCase
import app.tasks.ActiveTaskChecker
import mappers.SpeedTestResultMapper
import mappers.SpeedTestStateMapper
import speedtest.SpeedTestContract
import speedtest.SpeedTestPresenter
import usecase.SdkTaskUseCase

/**
 * The app's Application: starts Koin, which the screens resolve their collaborators through.
 */
class Application : android.app.Application() {

    private val appRepository by lazy { AppRepository(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The SDK's provider hands the SDK its host when Android starts it; a host that starts
        // providers lazily (Robolectric) gets it here too.
        SdkApplication.getInstance().application = this
        startKoin(AndroidLoggerFactory.createLogger(this).modules(
            module {
                single { BrandingSettings(get()) }
                single { MapPreferences.getInstance() }
                single { NetworkModule() }
                single { FirebaseConfig() }
                single<HistoryDao> { SpeedTestDatabase.getInstance(get()).speedTestDao() }
                // The speed-test page's presenter; the test's stored runner and state outlive the page.
                single { ActiveTaskChecker() }
                factory<SpeedTestContract> {
                    SpeedTestPresenter(SdkTaskUseCase(JobResultUseCase(get())), SdkApplication.getInstance().resultMapperRegistry(), SpeedTestStateMapper(), SpeedTestResultMapper(), get())
                }
            },
            CoverageMapModule.module,
            AppModules.module
        ))
        // The SDK starts with the app's API key; an empty key is refused and reported.
        val bundle = Bundle()
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.INITIALISE_SDK)
        bundle.putString("API_KEY", getString(R.string.sdk_api_key))
        startService(TaskSdkService.createIntent(this, bundle))
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        fun getInstance(): Application = instance

        /** The app catalogue and the user's chosen apps. */
        @JvmStatic
        fun getRepository(): AppRepository = instance.appRepository
    }
}
