package com.google.android.gms.internal.measurement

/**
 * What an upload throughput test runs with: its config ([b]), its traffic tagger ([c]) and the
 * listener told of its result ([d]).
 */
class c_2(@JvmField val b: Any, @JvmField val c: Any) {
    @JvmField
    var d: Any? = null
}
