package app.sync

import app.sdk.AppStatusMode

object AppStatusDefaults {
    val defaultMode = AppStatusMode.ANY
}
