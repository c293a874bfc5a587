/*
 * render holds each read sample pending until positionUs reaches its timestamp, then drops it;
 * end-of-stream sets ended.
 */
package video.measurement

import com.google.android.exoplayer2.BaseRenderer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.FormatHolder
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.decoder.DecoderInputBuffer

/**
 * Stand-in for the device's media decoders (Robolectric has none): takes every sample of the
 * track when the playback position reaches it and drops it, as a renderer that shows nothing.
 */
class SampleConsumingRenderer : BaseRenderer(C.TRACK_TYPE_AUDIO) {

    private val formatHolder = FormatHolder()
    private val buffer = DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL)
    private var pending = false
    private var ended = false

    override fun getName() = "SampleConsumingRenderer"

    /**
     * Handles every format, unlike ExoPlayer's MediaCodec renderers.
     */
    override fun supportsFormat(format: Format): Int = RendererCapabilities.create(C.FORMAT_HANDLED)

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        while (!ended) {
            if (!pending) {
                buffer.clear()
                when (readSource(formatHolder, buffer, 0)) {
                    C.RESULT_FORMAT_READ -> continue
                    C.RESULT_BUFFER_READ -> if (buffer.isEndOfStream) ended = true else pending = true
                    else -> return
                }
                if (ended) return
            }
            if (buffer.timeUs > positionUs) return
            pending = false
        }
    }

    override fun isReady() = pending || isSourceReady

    override fun isEnded() = ended

    companion object {
        val FACTORY = RenderersFactory { _, _, _, _, _ -> arrayOf<Renderer>(SampleConsumingRenderer()) }
    }
}
