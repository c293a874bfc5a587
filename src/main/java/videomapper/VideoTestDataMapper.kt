package videomapper

import org.json.JSONObject
import videotest.VideoTestData

/** Reads the JSON a video test binder call carries. */
object VideoTestDataMapper {
    fun toConfig(data: VideoTestData): JSONObject = JSONObject(data.json)
}
