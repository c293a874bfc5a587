/*
 * Checked SDK exception carrying only a message, such as from fullStop.
 */
package com.raltatia.sdk.framework;

class TUException extends Exception {
    TUException(String message) {
        super(message);
    }
}
