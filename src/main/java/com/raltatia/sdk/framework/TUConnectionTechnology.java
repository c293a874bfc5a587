/*
 * Maps platform network-type numbers to named radio technologies, with WIFI added under its own
 * number 100; any number not listed resolves to UNKNOWN.
 */
package com.raltatia.sdk.framework;

/**
 * Radio technologies, numbered as TelephonyManager.NETWORK_TYPE_*.
 */
enum TUConnectionTechnology {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO_0(5), EVDO_A(6), RTT(7), HSDPA(8), HSUPA(9),
    HSPA(10), IDEN(11), EVDO_B(12), LTE(13), EHRPD(14), HSPAP(15), GSM(16), TD_SCDMA(17), IWLAN(18),
    NR(20), WIFI(100);

    private final int repNumber;

    TUConnectionTechnology(int repNumber) {
        this.repNumber = repNumber;
    }

    static TUConnectionTechnology fromRepNumber(int repNumber) {
        for (TUConnectionTechnology technology : values()) {
            if (technology.repNumber == repNumber) {
                return technology;
            }
        }
        // Linear search over all values: 13 gives LTE, while 19 and 42 have no entry and give
        // UNKNOWN.
        return UNKNOWN;
    }

    /**
     * Maps a mobile network type; anything else (such as Wi-Fi) is UNKNOWN.
     */
    static TUConnectionTechnology fromMobileTechnology(int networkType) {
        TUConnectionTechnology technology = fromRepNumber(networkType);
        return technology == WIFI ? UNKNOWN : technology;
    }
}
