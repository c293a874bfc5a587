package dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The database in which the app kept its chosen apps before they moved into app_choice.
 */
public final class LegacyDatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "apps.db";
    public static final String TABLE = "chosen_apps";

    private final Context context;

    public LegacyDatabaseHelper(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (name TEXT PRIMARY KEY NOT NULL, position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The names of the chosen apps in slot order. Empty when the legacy database does not exist,
     * so that none is created just to be read.
     */
    public List<String> readChosenApps() {
        List<String> names = new ArrayList<>();
        if (!context.getDatabasePath(NAME).exists()) {
            return names;
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name"}, null, null, null, null, "position")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
