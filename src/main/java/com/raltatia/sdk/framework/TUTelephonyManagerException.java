/*
 * Checked error thrown by getTelephonyManager, carrying a message only.
 */
package com.raltatia.sdk.framework;

class TUTelephonyManagerException extends Exception {
    TUTelephonyManagerException(String message) {
        super(message);
    }
}
