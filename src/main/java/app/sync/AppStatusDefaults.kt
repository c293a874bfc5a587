/*
 * Exposes the shared default app status mode, ANY, to sync code.
 */
package app.sync

import app.sdk.DataUsageLimitsDefaults

object AppStatusDefaults {
    val defaultMode = DataUsageLimitsDefaults.DEFAULT_APP_STATUS_MODE
}
