package videoservice

import app.task.scheduling.OnVideoTestListener
import app.task.scheduling.VideoTestStub
import org.json.JSONObject

/**
 * The video test binder: keeps the caller's listener, and runs each call through the local
 * video test listener.
 */
class VideoTestBinder : VideoTestStub() {

    var onVideoTestListener: OnVideoTestListener? = null
    var videoTestListener: VideoTestListener? = null

    interface VideoTestListener {
        fun execute(config: JSONObject)
        fun cancel()
        fun updateConfig(config: JSONObject)
    }
}
