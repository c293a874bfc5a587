/*
 * Runs one of three UI jobs chosen by kind and casts target to the type that job needs, so a
 * mismatched pair throws ClassCastException. Kind 0 syncs a search controller with its popup, and
 * kind 1 rounds the operator filter card. Any other kind renders a ScreenshotTask's view to a
 * cached JPEG, offers it through a share chooser and then empties the view.
 */
package ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.content.Intent
import android.view.ViewGroup
import androidx.core.content.FileProvider
import logging.ErrorLogger
import coveragemap.ui.CoverageMapFragment
import meteor.test.and.grade.internet.connection.speed.R
import share.ScreenshotTask
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DispatchRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as SearchController
                val isOpen = controller.autoCompleteTextView.isPopupShowing
                controller.updateIcon(isOpen)
                controller.popupShowing = isOpen
            }

            1 -> {
                val fragment = target as CoverageMapFragment
                val height = fragment.binding?.operatorFilterCardView?.root?.height ?: 0
                // Half the height gives fully rounded ends: height 96 gives radius 48. A missing
                // binding or an unmeasured card gives 0, and that case is skipped.
                if (height > 0) fragment.binding?.operatorFilterCardView?.root?.radius = height.toFloat() / 2f
            }

            else -> {
                val task = target as ScreenshotTask
                val view = task.view
                val width = task.width
                val height = task.height
                val context = task.context
                var savedFile: File? = null
                // A zero size would make Bitmap.createBitmap throw, so nothing is drawn and
                // savedFile stays null, which also skips sharing.
                if (width != 0 && height != 0) {
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // ARGB_8888 starts transparent and JPEG keeps no alpha, so the white fill
                    // stops empty areas turning black.
                    canvas.drawColor(Color.WHITE)
                    view.draw(canvas)
                    // The fixed name means each screenshot overwrites the previous one.
                    val file = File(context.cacheDir, "Example_SpeedTest.jpg")
                    savedFile = file
                    try {
                        FileOutputStream(file).use { stream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                            stream.flush()
                        }
                    } catch (e: FileNotFoundException) {
                        ErrorLogger.log(e)
                    } catch (e: IOException) {
                        ErrorLogger.log(e)
                    }
                }
                if (savedFile != null && savedFile.exists()) {
                    val uri = FileProvider.getUriForFile(
                        context,
                        "meteor.test.and.grade.internet.connection.speed",
                        savedFile
                    )
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_share))
                        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_share))
                        // Lets the receiving app read the content URI without its own file
                        // permission.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        setDataAndType(uri, "image/*")
                        putExtra(Intent.EXTRA_STREAM, uri)
                    }
                    // If no app can handle the share, nothing is started.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        val chooser = Intent.createChooser(
                            intent,
                            context.getString(R.string.share_chooser_title)
                        )
                        context.startActivity(chooser)
                    }
                }
                // Runs whether or not sharing happened. If the view is not a ViewGroup, the failed
                // cast is logged.
                try {
                    (task.view as ViewGroup).removeAllViews()
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
        }
    }


}
