/*
 * SQLite helpers: close a cursor only if it is open, and empty every app table of a database,
 * optionally followed by VACUUM to shrink the file.
 */
package com.raltatia.sdk.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final class TUDBUtilityFunctions {
    private static boolean prewarnedOfFileSize = false;

    private TUDBUtilityFunctions() {}

    static void setPrewarnedOfFileSize(boolean prewarned) {
        prewarnedOfFileSize = prewarned;
    }

    static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Deletes the rows of every table; with vacuum the file is shrunk afterwards.
     */
    static void clearDatabase(SQLiteDatabase db, boolean vacuum) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Skips SQLite's internal sqlite_ tables and Android's android_metadata table, so only
            // app tables are emptied.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            // Names are collected and the cursor closed before any delete, so no query stays open
            // while rows are removed.
            closeCursor(cursor);
        }
        for (String table : tables) {
            db.delete("\"" + table + "\"", null, null);
        }
        if (vacuum) {
            db.execSQL("VACUUM");
        }
    }
}
