/*
 * Defines the Room database for speed test history and chosen apps, opened as one shared instance.
 * On the first call, getInstance builds it under a lock, registering the numbered migrations, a
 * legacy migration, two inline migrations and a callback. Later calls return the same object. One
 * inline migration adds network_type. The other adds download and upload sizes and fills them in
 * from the stored speeds.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import app.speedtest.dao.ChosenAppDao
import app.speedtest.dao.HistoryDao
import dao.LegacyDatabaseHelper
import dao.LegacyMigration
import dao.SpeedTestCallback
import app.speedtest.dao.SpeedTestMigration
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class SpeedTestDatabase : RoomDatabase() {

    /**
     * Room's generated subclass implements these and creates each DAO once.
     */
    abstract fun speedTestDao(): HistoryDao
    abstract fun appChoiceDao(): ChosenAppDao

    companion object {
        /**
         * Guards the lazy creation of instance.
         */
        private val lock = Any()
        private var instance: SpeedTestDatabase? = null

        private val MIGRATION_3021000 = SpeedTestMigration(3021000)
        private val MIGRATION_3022000 = SpeedTestMigration(3022000)
        private val MIGRATION_3024000 = SpeedTestMigration(3024000)
        private val MIGRATION_3025000 = SpeedTestMigration(3025000)
        private val MIGRATION_3027000 = SpeedTestMigration(3027000)
        private val MIGRATION_3029000 = SpeedTestMigration(3029000)
        private val MIGRATION_3030000 = SpeedTestMigration(3030000)
        private val MIGRATION_3031000 = SpeedTestMigration(3031000)
        private val MIGRATION_3033000 = SpeedTestMigration(3033000)
        private val MIGRATION_3035000 = SpeedTestMigration(3035000)

        @Suppress("ClassName")
        private object MIGRATION_3038000_3039000 : Migration(3038000, 3039000) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Because the column is NOT NULL with this default, every existing row gets -1.
                db.execSQL("ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1")
            }
        }


        @Suppress("ClassName")
        private object MIGRATION_3039000_3040000 : Migration(3039000, 3040000) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE speed_test ADD COLUMN 'download_size' INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE speed_test ADD COLUMN 'upload_size' INTEGER NOT NULL DEFAULT 0")
                // Only rows still at 0 are filled, which right after the ALTER means every
                // existing row. For example, a download_speed of 8 gives 8 * 10 = 80, then / 8.0 =
                // 10.0, then * 1000 = 10000.
                db.execSQL("UPDATE speed_test SET download_size = download_speed * 10 / 8.0 * 1000 WHERE download_size = 0")
                db.execSQL("UPDATE speed_test SET upload_size = upload_speed * 10 / 8.0 * 1000 WHERE upload_size = 0")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): SpeedTestDatabase {
            // The lock makes concurrent first calls build one database rather than two.
            synchronized(lock) {
                if (instance == null) {
                    // This is only built when the database is first created, and it is registered
                    // below alongside the version-numbered migrations.
                    val legacyAppDb = LegacyMigration(context, LegacyDatabaseHelper(context))
                    val applicationContext = context.applicationContext

                    // a database needs a non-blank name
                    if ("speed_frontend".isBlank()) {
                        throw IllegalArgumentException(
                            "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
                        )
                    }

                    // The application context is used so the singleton does not hold on to the
                    // caller's context.
                    instance = Room.databaseBuilder(
                        applicationContext, SpeedTestDatabase::class.java, "speed_frontend"
                    ).apply {
                        // Every migration is registered on the builder before build() builds the
                        // database.
                        addMigrations(MIGRATION_3021000)
                        addMigrations(MIGRATION_3022000)
                        addMigrations(MIGRATION_3024000)
                        addMigrations(MIGRATION_3025000)
                        addMigrations(MIGRATION_3027000)
                        addMigrations(MIGRATION_3029000)
                        addMigrations(MIGRATION_3030000)
                        addMigrations(MIGRATION_3031000)
                        addMigrations(MIGRATION_3033000)
                        addMigrations(MIGRATION_3035000)
                        addMigrations(legacyAppDb)
                        // Room follows the registered migrations from the version on disk up to
                        // the current one. A database at 3038000 takes this step and then the
                        // next.
                        addMigrations(MIGRATION_3038000_3039000)
                        addMigrations(MIGRATION_3039000_3040000)
                        addCallback(SpeedTestCallback())
                        // This lets DAO calls run on the main thread without Room throwing.
                        allowMainThreadQueries()
                    }.build()
                }
                return instance as SpeedTestDatabase
            }
        }
    }
}
