/*
 * Bundles the video player, platform, resource, optional URL format and getters, and test length
 * into one immutable value with generated equality and copy.
 */
package app.videotest

import remote.RemoteResourceGetter
import video.measurement.ExoVideoPlayer
import video.measurement.ResourceGetter

internal data class VideoTestComponents(
        val videoTest: ExoVideoPlayer,
        val platform: String,
        val resource: String,
        val urlFormat: String?,
        val resourceGetter: ResourceGetter?,
        val testLength: Long,
        val remoteResourceGetter: RemoteResourceGetter?
)
