/*
 * Bundles in final fields what an export run needs: the context, the database name and its open
 * instance, the deployment key, and the fromStart flag.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class TUExportParameterHolder {
    final Context context;
    final String databaseName;
    final SQLiteDatabase dbInstance;
    final String deploymentKey;
    final boolean fromStart;

    TUExportParameterHolder(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey, boolean fromStart) {
        this.context = context;
        this.databaseName = databaseName;
        this.dbInstance = dbInstance;
        this.deploymentKey = deploymentKey;
        this.fromStart = fromStart;
    }
}
