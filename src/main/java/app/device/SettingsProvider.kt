/*
 * Bundles a ContentResolver with the DeviceSdk holding the API level.
 */
package app.device

import android.content.ContentResolver

class SettingsProvider(val contentResolver: ContentResolver, val deviceSdk: DeviceSdk)
