/*
 * Bundles the application context with a set of shared service objects that are all supplied by
 * the caller at construction. It creates and configures nothing itself. Each service is exposed
 * unchanged as a read-only property. Only the telephony manager may be null.
 */
package app.services

import transfer.TrafficStatTagger
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import app.device.ApplicationInfo2
import app.device.DeviceSdk
import app.network.detect.ConnectivityProbe
import app.network.detect.ContinuousNetworkDetector
import app.state.ConnectionStateFlags
import app.telemetry.JobIdFactory
import app.telemetry.NetworkUtils
import db.NetworkStateRepository
import app.upload.UploadProviderFactory
import video.measurement.ServiceBundle
import app.location.ServiceStateDetectorFactory

/**
 * Holds references to shared services.
 */
@Suppress("LongParameterList")
class ServiceContainer(
    context: Application,

    val commonPermissions: ConnectionStateFlags,
    val eventRecorderFactory: JobIdFactory,
    val continuousNetworkDetector: ContinuousNetworkDetector,
    val serviceStateDetectorFactory: ServiceStateDetectorFactory,
    val uploadProviderFactory: UploadProviderFactory,
    val videoResourceGetterFactory: ServiceBundle,
    val networkDetector: ConnectivityProbe,
    val networkStateRepository: NetworkStateRepository,
    val telephonyManager: TelephonyManager?,
    val deviceSdk: DeviceSdk,
    val systemClockCompat: NetworkUtils,
    val trafficStatTagger: TrafficStatTagger,
    val parentApplication: ApplicationInfo2
) {

    /**
     * The constructor parameter is not itself a property, so the Application is exposed here under
     * the wider Context type.
     */
    val context: Context = context
}
