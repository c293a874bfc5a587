package location.internal

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.location.zzcs
import com.google.android.gms.internal.location.zzda
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.TaskCompletionSource
import app.device.DeviceSdk
import app.storage.KeyValueRepository
import app.dispatch.DateTimeRepository

import java.util.Random

class DeviceIdProvider : RemoteCall<Api.AnyClient, TaskCompletionSource<Void>> {
    constructor(fiveGExtractorFactory: Any, deviceSdk: DeviceSdk) {
        source = fiveGExtractorFactory
        helper = deviceSdk
    }
    constructor(repository: KeyValueRepository, dateTimeRepository: DateTimeRepository) {
        source = repository
        helper = dateTimeRepository
    }
    constructor(locationSource: zzcs?, locationRequest: LocationRequest?) {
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
        (source as KeyValueRepository).putString(key, uuid)
        return uuid
    }

    /**
     * Works only with the LocationSource/LocationRequest constructor; with the other constructors
     * these casts throw.
     */
    override fun accept(client: Api.AnyClient, result: TaskCompletionSource<Void>) {
        val team = source as zzcs
        val callback = helper as LocationRequest
        val userType = client as zzda
        val callbak = result
        AppState.CLIENT_KEY
        userType.zzu(team, callback, callbak)
    }
}
