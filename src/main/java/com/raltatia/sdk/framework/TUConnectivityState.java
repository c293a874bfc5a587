/*
 * Connection categories: none, Wi-Fi, mobile, or any other state.
 */
package com.raltatia.sdk.framework;

enum TUConnectivityState {
    NONE, WIFI, MOBILE, UNKNOWN
}
