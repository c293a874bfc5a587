package location.internal

import client.ApiSpec
import com.google.android.gms.location.LocationRequest
import app.device.DeviceSdk
import app.config2.ConfigDependencies
import remote.ClientCall
import results.ResultCallback
import storage.KeyValueRepository
import app.dispatch.DateTimeRepository

import java.util.Random

class DeviceIdProvider : ClientCall {
    constructor(fiveGExtractorFactory: ConfigDependencies, deviceSdk: DeviceSdk) {
        source = fiveGExtractorFactory
        helper = deviceSdk
    }
    constructor(repository: KeyValueRepository, dateTimeRepository: DateTimeRepository) {
        source = repository
        helper = dateTimeRepository
    }
    constructor(locationSource: LocationSource?, locationRequest: LocationRequest?) {
        source = locationSource
        helper = locationRequest
    }

    @JvmField
    val source: Any?
    @JvmField
    val helper: Any?

    fun getDeviceId(): String {
        val pref = source as KeyValueRepository
        val key = "DEVICE_ID_TIME"
        val id = pref.getString(key, null)
        // A stored non-empty id is returned unchanged, so the id stays stable until the stored
        // value is removed.
        if (!id.isNullOrEmpty()) {
            "Device id - $id"
            return id
        }
        helper as DateTimeRepository
        // The id is epoch millis, an underscore and eight characters from 62 symbols, e.g.
        // 1234567890123_aZ3k9QpX.
        val uuid = StringBuilder()
            .append(System.currentTimeMillis())
            .append('_')
            .append(
                "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".let {
                    val sb = StringBuilder(8)
                    val rnd = Random()
                    for (i in 0 until 8) sb.append(it[rnd.nextInt(it.length)])
                    sb.toString()
                }
            ).toString()
        "Generate device id - $uuid"
        (source as KeyValueRepository).put(key, uuid)
        return uuid
    }

    /**
     * Works only with the LocationSource/LocationRequest constructor; with the other constructors
     * these casts throw.
     */
    override fun execute(client: ApiSpec.Client, result: Any?) {
        val team = source as LocationSource
        val callback = helper as LocationRequest
        val userType = client as TriggerType
        val callbak = result as ResultCallback
        AppState.CLIENT_KEY
        userType.requestUpdates(team, callback, callbak)
    }
}
