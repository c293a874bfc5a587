/*
 * Sets the system bar appearance bits selected by mask 0x10 to zero, clearing them.
 */
package com.raltatia.sdk.framework;

import android.view.WindowInsetsController;

public final class SystemBarsUtils {
    public static void applySystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 0x00000010);
    }
}
