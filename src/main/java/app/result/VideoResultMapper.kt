/*
 * Turns a video job's ResultEvent into a JSON object and back. map starts from the base mapper's
 * object and adds each playback figure under a VIDEO_-prefixed key, skipping null values.
 * reverseMap reads the common fields with parseCommonFields, then rebuilds the event from those
 * same VIDEO_ keys through small typed readers, passing every value positionally to the
 * ResultEvent constructor.
 */
package app.result

import app.jobresults.MeasurementEvents.ResultEvent
import json.JsonUtils
import org.json.JSONObject

/** Maps a video job's result: the playback figures under VIDEO_*, the ones that may be missing left out when null. */
class VideoResultMapper : BaseResultMapper<ResultEvent>() {

    override fun map(input: ResultEvent): JSONObject = super.map(input).apply {
        // with(input) lets the list read the event's properties by bare name; inside it this is
        // the event, which is why the put below names this@apply to reach the JSON object.
        with(input) {
            // Pairs each key suffix with its value; a null value writes no key at all, while for
            // example timeToFirstFrame = 850 yields VIDEO_TIME_TO_FIRST_FRAME: 850.
            listOf("TIME_TO_FIRST_FRAME" to timeToFirstFrame, "BUFFERING_TIME" to bufferingTime, "BUFFERING_COUNT" to bufferingCount,
                "SEEKING_TIME" to seekingTime, "SEEKING_COUNT" to seekingCount, "PLAYING_TIME" to playingTime, "EVENTS" to events,
                "TRAFFIC_EVENTS" to trafficEvents, "PLATFORM" to platform, "NETWORK_INTERFACE" to networkInterface, "RESOURCE" to resource,
                "DURATION" to videoDuration, "IS_LIVE" to isLive, "REQUESTED_QUALITY" to requestedQuality, "IS_REMOTE_URL" to isRemoteUrl,
                "HOST" to host, "IP" to ip, "BYTES_RECEIVED" to bytesReceived, "BYTES_SENT" to bytesSent, "MIME" to mime, "HEIGHT" to height,
                "WIDTH" to width, "CODEC" to codec, "BITRATE" to bitrate, "FRAME_RATE" to frameRate, "INITIAL_BUFFER_TIME" to initialBufferTime,
                "PLAYBACK_RATE" to playbackRate, "TOTAL_BUFFER_TIME" to totalBufferTime, "STALL_COUNT" to stallCount,
                "QUALITY_CHANGE_COUNT" to qualityChangeCount, "DROPPED_FRAME_COUNT" to droppedFrameCount,
                "BUFFERING_UPDATES_EVENTS" to bufferingUpdatesEvents, "TRACK_COUNT" to videoTrackCount, "TIME_TO_START" to timeToStart,
                "SCREEN_INFO" to screenInfo, "EXOPLAYER_VERSION" to exoPlayerVersion, "IS_DASH_AVAILABLE" to isDashAvailable,
                "DASH_VERSION" to dashVersion, "IS_HLS_AVAILABLE" to isHlsAvailable, "HLS_VERSION" to hlsVersion
            ).forEach { (key, value) -> if (value != null) JsonUtils.safePut(this@apply, "VIDEO_$key", value) }
        }
    }

    override fun reverseMap(jsonObject: JSONObject): ResultEvent {
        val base = parseCommonFields(jsonObject)
        // Each reader adds the VIDEO_ prefix and uses the org.json getter, which throws
        // JSONException when the key is missing or cannot be converted to that type, so a row
        // lacking any non-optional figure fails to map as a whole.
        fun long(key: String) = jsonObject.getLong("VIDEO_$key")
        fun int(key: String) = jsonObject.getInt("VIDEO_$key")
        fun double(key: String) = jsonObject.getDouble("VIDEO_$key")
        fun flag(key: String) = jsonObject.getBoolean("VIDEO_$key")
        fun string(key: String) = jsonObject.getString("VIDEO_$key")
        // NETWORK_INTERFACE, REQUESTED_QUALITY, SCREEN_INFO, DASH_VERSION and HLS_VERSION go
        // through this reader instead of string.
        fun optString(key: String) = JsonUtils.optStringOrNull("VIDEO_$key", jsonObject)
        // Arguments are positional and must follow ResultEvent's parameter order; FRAME_RATE is
        // read as a double and narrowed, so 29.97 becomes 29.97f.
        return ResultEvent(base.id, base.taskId, base.taskName, base.jobType, base.dataEndpoint, base.timeOfResult,
            long("TIME_TO_FIRST_FRAME"), long("BUFFERING_TIME"), long("BUFFERING_COUNT"), long("SEEKING_TIME"), long("SEEKING_COUNT"),
            long("PLAYING_TIME"), string("EVENTS"), string("TRAFFIC_EVENTS"), string("PLATFORM"), optString("NETWORK_INTERFACE"),
            string("RESOURCE"), long("DURATION"), flag("IS_LIVE"), optString("REQUESTED_QUALITY"), flag("IS_REMOTE_URL"), string("HOST"),
            string("IP"), long("BYTES_RECEIVED"), long("BYTES_SENT"), string("MIME"), int("HEIGHT"), int("WIDTH"), string("CODEC"),
            long("BITRATE"), double("FRAME_RATE").toFloat(), double("INITIAL_BUFFER_TIME"), double("PLAYBACK_RATE"),
            double("TOTAL_BUFFER_TIME"), int("STALL_COUNT"), int("QUALITY_CHANGE_COUNT"), int("DROPPED_FRAME_COUNT"),
            string("BUFFERING_UPDATES_EVENTS"), int("TRACK_COUNT"), long("TIME_TO_START"), optString("SCREEN_INFO"),
            string("EXOPLAYER_VERSION"), flag("IS_DASH_AVAILABLE"), optString("DASH_VERSION"), flag("IS_HLS_AVAILABLE"), optString("HLS_VERSION"))
    }
}
