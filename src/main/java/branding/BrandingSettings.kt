package branding

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Whether this build is branded: a branded build shows the splash screen and the brand on the
 * welcome screen.
 */
class BrandingSettings(private val context: Context) {

    fun isBrandingEnabled(): Boolean = context.resources.getBoolean(R.bool.branding_enabled)
}
