/*
 * Holds one stateless helper that asks the given network capabilities whether they include the VPN
 * transport.
 */
package com.google.android.exoplayer2.trackselection;

import android.net.NetworkCapabilities;

public final class l_2 {
    // 4 is NetworkCapabilities.TRANSPORT_VPN
    public static boolean k(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.hasTransport(4);
    }
}
