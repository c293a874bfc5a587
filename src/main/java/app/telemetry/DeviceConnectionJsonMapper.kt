/*
 * Converts a device connection to and from a JSONObject under device_connection_* keys, and also
 * supplies a version value through FlagSupplier. The nested cell tower and location are written
 * with their own toJson and read back as strings passed to fromJson, so deserialise and serialise
 * agree on every key they share.
 */
package app.telemetry

import app.config3.CellTower
import app.config3.DeviceConnection
import app.result.Converter
import com.google.android.gms.internal.measurement.y9_2
import json.JsonUtils
import measurements.StoredLocation
import org.json.JSONObject

object DeviceConnectionJsonMapper :
    FlagSupplier,
    Converter<DeviceConnection, JSONObject> {

    /**
     * Only the id is required: getString throws JSONException when it is missing. The other fields
     * become null when absent, except isRoaming, which falls back to false.
     */
    override fun deserialise(serialisedItem: JSONObject): DeviceConnection {
        return serialisedItem.run {
            DeviceConnection(
                id = getString("device_connection_id"),
                type = JsonUtils.intOrNull("device_connection_type", this),
                mobileSubtype = JsonUtils.intOrNull("device_connection_mobile_subtype", this),
                startTime = JsonUtils.longOrNull("device_connection_start_time", this),
                endTime = JsonUtils.longOrNull("device_connection_end_time", this),
                cellTower = CellTower.fromJson(JsonUtils.stringOrNull("device_connection_cell_tower", this)),
                wifiBssid = JsonUtils.stringOrNull("device_connection_wifi_bssid", this),
                isRoaming = JsonUtils.booleanOrNull("device_connection_is_roaming", this) ?: false,
                location = StoredLocation.fromJson(JsonUtils.stringOrNull("device_connection_location", this))
            )
        }
    }

    /**
     * The id is put directly; every other field goes through JsonUtils.putNullable, including
     * isRoaming, which deserialise treats as optional.
     */
    override fun serialise(itemToSerialise: DeviceConnection): JSONObject {
        return JSONObject().apply {
            put("device_connection_id", itemToSerialise.id)
            JsonUtils.putNullable(this, "device_connection_start_time", itemToSerialise.startTime)
            JsonUtils.putNullable(this, "device_connection_end_time", itemToSerialise.endTime)
            JsonUtils.putNullable(this, "device_connection_type", itemToSerialise.type)
            JsonUtils.putNullable(this, "device_connection_mobile_subtype", itemToSerialise.mobileSubtype)
            JsonUtils.putNullable(this, "device_connection_wifi_bssid", itemToSerialise.wifiBssid)
            JsonUtils.putNullable(this, "device_connection_cell_tower", itemToSerialise.cellTower?.toJson())
            JsonUtils.putNullable(this, "device_connection_is_roaming", itemToSerialise.isRoaming)
            JsonUtils.putNullable(this, "device_connection_location", itemToSerialise.location?.toJson())
        }
    }

    /**
     * MeasurementFlags.flags is read and its value discarded before the version value is fetched
     * and returned unchanged.
     */
    override fun getVersionCode(): Any {
        MeasurementFlags.flags
        return y9_2.m.zza().s()
    }
}
