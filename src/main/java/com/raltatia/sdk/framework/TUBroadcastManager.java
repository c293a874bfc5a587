package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the SDK's callbacks to the host app only (the intent is bound to its package).
 */
final class TUBroadcastManager {
    private final Context context;

    private TUBroadcastManager(Context context) {
        this.context = context;
    }

    static TUBroadcastManager getInstance(Context context) {
        return new TUBroadcastManager(context.getApplicationContext());
    }

    void sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
