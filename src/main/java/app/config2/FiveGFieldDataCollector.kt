/*
 * Feeds the current phone and network state snapshots into each 5G field extractor and returns the
 * longest JSON that any of them produces. Equality and hashing cover all three constructor
 * properties.
 */
package app.config2

import app.device.DeviceSdk
import app.telephony.PhoneStateRepository
import com.raltatia.sdk.common.measurements.base.FiveGFieldExtractor

class FiveGFieldDataCollector(val fiveGFieldExtractors: List<FiveGFieldExtractor>, val deviceSdk: DeviceSdk, val phoneStateRepository: PhoneStateRepository) {

    /**
     * For example, JSON lengths of 10, 25 and 25 return the third result, and an empty extractor
     * list returns an empty string.
     */
    fun collectJson(state: String): String {
        // Every extractor is updated before any JSON is read, and each receives the same state
        // string.
        fiveGFieldExtractors.forEach {
            it.processPhoneState(phoneStateRepository.phoneStateSnapshot, state)
            it.processNetworkState(phoneStateRepository.networkStateSnapshot)
        }

        // The longest result wins; on equal length the later extractor is taken
        return fiveGFieldExtractors.map { it.toJson() }
            .reduceOrNull { accumulator, next ->
                if (next.length >= accumulator.length) next else accumulator
            }.orEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FiveGFieldDataCollector

        if (phoneStateRepository != other.phoneStateRepository) return false
        if (fiveGFieldExtractors != other.fiveGFieldExtractors) return false
        if (deviceSdk != other.deviceSdk) return false

        return true
    }

    /**
     * Hashes the fields in the same order that equals compares them, so equal collectors give
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = phoneStateRepository.hashCode()
        result = 31 * result + fiveGFieldExtractors.hashCode()
        result = 31 * result + deviceSdk.hashCode()
        return result
    }

}
