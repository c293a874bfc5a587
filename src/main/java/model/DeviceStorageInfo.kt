package model

data class DeviceStorageInfo(
    val storageFreeBytes: Long? = null,
    val storageUsedBytes: Long? = null,
    val ramFreeBytes: Long? = null,
    val ramUsedBytes: Long? = null
)
