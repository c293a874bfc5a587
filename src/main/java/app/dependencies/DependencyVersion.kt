package app.dependencies

import com.google.android.exoplayer2.ExoPlayerLibraryInfo

/** The version of a library the video test reports with its result. */
class DependencyVersion {
    fun getVersion(dependency: Dependency): String = ExoPlayerLibraryInfo.VERSION
}
