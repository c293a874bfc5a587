package defaults

import app.exoplayer.StreamType

/** The manifest kind of a video config item that names none (or one unknown): one media file. */
object DefaultManifest {
    val fallback = StreamType.PROGRESSIVE
}
