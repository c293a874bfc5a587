package share

import android.content.Context
import android.view.View

/**
 * A view to save as a JPEG of the given size and share (see ui.DispatchRunnable).
 */
class ScreenshotTask(
    @JvmField val view: View,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val context: Context
)
