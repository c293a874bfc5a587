package dao;

import android.content.Context;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/**
 * 3037000 to 3038000: creates app_choice and moves the chosen apps of the legacy database into it,
 * each at its slot, then removes the legacy database.
 */
public final class LegacyMigration extends Migration {
    public final Context context;
    public final LegacyDatabaseHelper helper;

    public LegacyMigration(Context context, LegacyDatabaseHelper helper) {
        super(3037000, 3038000);
        this.context = context;
        this.helper = helper;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        List<String> names = helper.readChosenApps();
        for (int i = 0; i < names.size(); i++) {
            db.execSQL("INSERT OR REPLACE INTO app_choice (name, position) VALUES (?, ?)", new Object[]{names.get(i), i});
        }
        helper.close();
        context.deleteDatabase(LegacyDatabaseHelper.NAME);
    }
}
