/*
 * Reports whether a NetworkCapabilities object has capability constant 2.
 */
package com.raltatia.sdk.framework;

import android.net.NetworkCapabilities;

public final class NetworkCapabilityUtils {
    public static boolean hasCapabilityFlag(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.hasCapability(2);
    }
}
