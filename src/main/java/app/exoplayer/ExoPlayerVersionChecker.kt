package app.exoplayer

import app.checks.DependenciesChecker
import app.dependencies.Dependency
import com.google.android.exoplayer2.ExoPlayerLibraryInfo

/** The versions of ExoPlayer's DASH and HLS modules, null when the module is missing. */
class ExoPlayerVersionChecker(private val dependenciesChecker: DependenciesChecker) {
    fun getDashVersion(): String? = version(Dependency.EXOPLAYER_DASH)

    fun getHlsVersion(): String? = version(Dependency.EXOPLAYER_HLS)

    private fun version(dependency: Dependency) =
        if (dependenciesChecker.isDependencyAvailable(dependency)) ExoPlayerLibraryInfo.VERSION else null
}
