/*
 * Holds free and used amounts for storage and RAM in bytes, each nullable.
 */
package model

data class DeviceStorageInfo(
    val storageFreeBytes: Long? = null,
    val storageUsedBytes: Long? = null,
    val ramFreeBytes: Long? = null,
    val ramUsedBytes: Long? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val freeStorage get() = storageFreeBytes
    /**
     * Returns storageUsedBytes unchanged.
     */
    val usedStorage get() = storageUsedBytes
    /**
     * Returns ramFreeBytes unchanged.
     */
    val freeRam get() = ramFreeBytes
    /**
     * Returns ramUsedBytes unchanged.
     */
    val usedRam get() = ramUsedBytes
}
