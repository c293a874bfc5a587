/*
 * Small enums for telephony results: the network type shown in the status bar, the NR registration
 * state, and a coarse 2G to 5G class.
 */
package com.raltatia.sdk.framework;

final class TUEnums {
    private TUEnums() {}

    /**
     * The network type the status bar shows (TelephonyDisplayInfo override types 0 to 5).
     */
    enum DisplayedNetwork {
        NONE(0), LTE_CA(1), LTE_ADVANCED_PRO(2), NR_NSA(3), NR_NSA_MMWAVE(4), NR_ADVANCED(5), UNKNOWN(-1), NOT_PERFORMED(-2);

        private final int overrideType;

        DisplayedNetwork(int overrideType) {
            this.overrideType = overrideType;
        }

        /**
         * Example: 3 gives NR_NSA and -2 gives NOT_PERFORMED; an unlisted value such as 9 gives
         * UNKNOWN.
         */
        static DisplayedNetwork getType(int overrideNetworkType) {
            for (DisplayedNetwork type : values()) {
                if (type.overrideType == overrideNetworkType) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    enum NR_STATE {
        NOT_PERFORMED, UNKNOWN, NONE, RESTRICTED, NOT_RESTRICTED, CONNECTED
    }

    enum NETWORK_CLASS {
        _2G, _3G, _4G, _5G, UNKNOWN
    }
}
