/*
 * Holds four untyped dependencies in fixed slots, filled by one of two constructors. One takes a
 * config set (repository, NR state matcher, device SDK and an optional schedule), and the other
 * takes a mapper set (video, InnerTube and speed-test mappers and a crash reporter). Callers must
 * cast each slot back to the type its constructor stored.
 */
package app.config2

import app.crash.CrashReporter
import app.device.DeviceSdk
import app.innertube.InnerTubeConfigMapper
import app.mapping.SpeedTestConfigMapper
import com.raltatia.sdk.common.measurements.base.NrStateMatcher as NrStateRegexMatcher
import db.ConfigRepository
import device.util.CompositeSchedule
import location.internal.VideoConfigMapper

class ConfigDependencies {
    val first: Any
    val second: Any
    val third: Any
    /**
     * The only nullable slot, which is null when the first constructor gets no CompositeSchedule.
     */
    val fourth: Any?

    constructor(
        compositeSchedule: CompositeSchedule?,
        deviceSdk: DeviceSdk,
        nrStateRegexMatcher: NrStateRegexMatcher,
        configRepository: ConfigRepository
    ) {
        first = configRepository
        second = nrStateRegexMatcher
        third = deviceSdk
        fourth = compositeSchedule
    }

    constructor(
        videoConfigItemMapper: VideoConfigMapper,
        innerTubeConfigMapper: InnerTubeConfigMapper,
        adaptiveConfigMapper: SpeedTestConfigMapper,
        crashReporter: CrashReporter
    ) {
        first = videoConfigItemMapper
        second = innerTubeConfigMapper
        third = adaptiveConfigMapper
        fourth = crashReporter
    }
}
