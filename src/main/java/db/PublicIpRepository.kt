package db

import app.config3.PublicIp

/** The device's public IP as the back end sees it, its local addresses, and the last ones recorded. */
interface PublicIpRepository {
    fun clearCache()
    fun getPublicIp(): String?
    fun getLocalIpJson(): String
    fun savePublicIp(publicIp: PublicIp)
}
