/*
 * Flattens a download speed-test result into a map under SP_DL_* keys and SP_CDN.
 */
package app.telemetry

import app.result.Mapper
import app.util2.AppUtils
import measurements.DownloadSpeedResult

object SpeedTestMapper :
    Mapper<DownloadSpeedResult, Map<String, Any?>> {

    override fun toMap(itemToSerialise: DownloadSpeedResult): Map<String, Any?> {
        val map = HashMap<String, Any?>()

        with(itemToSerialise) {
            map["SP_DL_TTS"] = tts
            map["SP_DL_SPEED"] = speed
            map["SP_DL_SPEED_TRIMMED"] = speedTrimmed
            map["SP_DL_SIZE"] = size
            // time, fileSizes, times and events go through putIfNotNull. The other fields are put
            // directly, so their keys are always present and may hold null.
            AppUtils.putIfNotNull(map, "SP_DL_TIME", time)
            AppUtils.putIfNotNull(map, "SP_DL_FILESIZES", fileSizes)
            AppUtils.putIfNotNull(map, "SP_DL_TIMES", times)
            map["SP_CDN"] = cdn
            map["SP_DL_IP"] = ip
            map["SP_DL_HOST"] = host
            map["SP_DL_THREADS"] = threads
            map["SP_DL_UNRELIABLE"] = unreliable
            AppUtils.putIfNotNull(map, "SP_DL_EVENTS", events)
        }

        return map
    }
}
