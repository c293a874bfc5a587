/*
 * Extends BaseSdkApplication with lazily created objects kept in companion-object fields, so every
 * SdkApplication shares them. On its first call, getBinderFactory builds a BinderFactory from the
 * date-time repository plus a JobIdFactory and a VideoResourceMapper, each created at most once.
 * getCrashReporter builds its reporter on the first call inside a block locked on the instance.
 */
package app.device

import app.telemetry.JobIdFactory
import app.data.ActiveTasksRepository
import app.telemetry.JobResultTaskInfoMapper
import provider.TaskInfoMapper
import app.crash.CrashReporter
import app.crash.SentryReporter as CrashReporterImpl
import lb.BinderFactory
import tb.VideoResourceMapper

class SdkApplication: BaseSdkApplication() {

    companion object {
        /**
         * Created eagerly when the companion is initialised; getInstance and sdkApplication both
         * return this same object.
         */
        @JvmField
        val instance = SdkApplication()

        fun getInstance(): SdkApplication {
            return SdkApplication.instance
        }

        private var _binderFactory: BinderFactory? = null

        private var _crashReporter: CrashReporterImpl? = null

        private var _videoResourceMapper: VideoResourceMapper? = null
        private var _videoTestDataMapper: JobIdFactory? = null

        // Active tasks (the speed-test page's check)
        val sdkApplication: BaseSdkApplication get() = instance
        var _activeTasksRepository: ActiveTasksRepository? = null
        var _taskInfoMapper: TaskInfoMapper? = null
        var _jobResultTaskInfoMapper: JobResultTaskInfoMapper? = null
    }

    fun getBinderFactory(): BinderFactory {
        if (_binderFactory == null) {
            val dateTimeRepository = getDateTimeRepository()
            if (_videoTestDataMapper == null) {
                _videoTestDataMapper = JobIdFactory()
            }
            if (_videoResourceMapper == null) {
                _videoResourceMapper = VideoResourceMapper()
            }
            // Both mapper fields are non-null here because the checks above filled them.
            _binderFactory = BinderFactory(
                dateTimeRepository,
                _videoTestDataMapper!!,
                _videoResourceMapper!!
            )
        }
        return _binderFactory!!
    }

    override fun getCrashReporter(): CrashReporter {
        // The check and the creation share one locked block, so threads locking the same
        // SdkApplication get one reporter.
        synchronized(this) {
            if (_crashReporter == null) {
                _crashReporter =
                    CrashReporterImpl(getAppContext(), getSecretsInitialiser())
            }
            return _crashReporter!!
        }
    }
}
