// Stand-in for Google Maps' MapView (not served here): the real view renders through Google Play
// services, which a host without them never loads, so getMapAsync never answers. This one hands
// the callback a GoogleMap whose renderer accepts every call and draws nothing.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import java.lang.reflect.Proxy

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun onCreate(savedInstanceState: Bundle?) {}

    fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(GoogleMap(renderer(com.google.android.gms.maps.internal.IGoogleMapDelegate::class.java))) }
    }

    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    companion object {
        init {
            CameraUpdateFactory.zza(renderer(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate::class.java))
            com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(
                renderer(com.google.android.gms.internal.maps.zzi::class.java))
        }

        /** A renderer interface whose calls return nothing, or another such renderer for an interface. */
        @Suppress("UNCHECKED_CAST")
        fun <T> renderer(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            val returned = method.returnType
            when {
                returned == java.lang.Boolean.TYPE -> false
                returned == Integer.TYPE -> 0
                returned == java.lang.Float.TYPE -> 0f
                returned == java.lang.Double.TYPE -> 0.0
                returned == java.lang.Long.TYPE -> 0L
                returned.isInterface -> renderer(returned)
                else -> null
            }
        } as T
    }
}
