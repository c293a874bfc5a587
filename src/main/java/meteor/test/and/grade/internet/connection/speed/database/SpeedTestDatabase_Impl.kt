/*
 * Implements the Room database: it hands out lazily created DAO implementations and tells Room how
 * to create, drop, open and check the two tables. createOpenHelper wraps a delegate in
 * RoomOpenHelper with VERSION and IDENTITY_HASH. Room calls createAllTables on a new file and
 * dropAllTables on a destructive migration. After migrations it calls onValidateSchema, which
 * compares the expected columns with what the file holds. onOpen stores the database and starts
 * invalidation tracking before the registered callbacks run. The remaining overrides report no
 * auto-migrations and no type converters. clearAllTables empties both tables in one transaction.
 */
package meteor.test.and.grade.internet.connection.speed.database

import app.speedtest.dao.ChosenAppDao
import dao.ChosenAppDaoImpl
import app.speedtest.dao.HistoryDao
import app.speedtest.dao.SpeedTestDaoImpl
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress("ClassName", "unused", "SpellCheckingInspection")
class SpeedTestDatabase_Impl : SpeedTestDatabase() {

    @Volatile
    private var _speedTestDao: SpeedTestDaoImpl? = null
    override fun speedTestDao(): HistoryDao {
        // This is double-checked creation. Once the field is set, the fast path skips the lock.
        // The second check inside synchronized stops two racing threads from each building a DAO.
        return if (_speedTestDao != null) {
            _speedTestDao!!
        } else {
            synchronized(this) {
                if (_speedTestDao == null) {
                    _speedTestDao = SpeedTestDaoImpl(this)
                }
                _speedTestDao!!
            }
        }
    }

    @Volatile
    private var _appChoiceDao: ChosenAppDaoImpl? = null

    /**
     * Follows the same scheme as speedTestDao and locks on the same database object.
     */
    override fun appChoiceDao(): ChosenAppDao {
        return if (_appChoiceDao != null) {
            _appChoiceDao!!
        } else {
            synchronized(this) {
                if (_appChoiceDao == null) {
                    _appChoiceDao = ChosenAppDaoImpl(this)
                }
                _appChoiceDao!!
            }
        }
    }

    /**
     * The factory from the configuration opens the file named in config, and RoomOpenHelper drives
     * creation, migration and validation through the delegate below.
     */
    override fun createOpenHelper(config: DatabaseConfiguration) = config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration(
            config.context,
            config.name,
            RoomOpenHelper(
                config,
                object : RoomOpenHelper.Delegate(VERSION) {
                    // Each statement uses IF NOT EXISTS, so a table already in the file is left
                    // alone. These column lists are the layout that onValidateSchema expects.
                    override fun createAllTables(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `upload_size` INTEGER NOT NULL)")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))")
                    }

                    // Used when Room rebuilds instead of migrating. After the drops, each
                    // registered callback is told about the destructive migration.
                    override fun dropAllTables(db: SupportSQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS `speed_test`")
                        db.execSQL("DROP TABLE IF EXISTS `app_choice`")
                        mCallbacks?.forEach { it.onDestructiveMigration(db) }
                    }

                    // Runs after createAllTables for a new file, which gives callbacks such as the
                    // one added in the builder a chance to act.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        mCallbacks?.forEach { it.onCreate(db) }
                    }

                    // The database is stored and the tracker set up first, so callbacks run
                    // against a database whose change tracking is already in place.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        mDatabase = db
                        internalInitInvalidationTracker(db)
                        mCallbacks?.forEach { it.onOpen(db) }
                    }

                    // Called after migrations. A false result stops the open and reports the given
                    // message.
                    override fun onValidateSchema(_db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                        val _columnsSpeedTest =
                            HashMap<String, TableInfo.Column>(18)
                        // The arguments are the column name, SQL type, not-null flag, primary key
                        // position (0 when the column is not part of the key), default value and
                        // creation source.
                        _columnsSpeedTest["id"] = TableInfo.Column(
                            "id", "INTEGER", true, 1, null, 1
                        )
                        _columnsSpeedTest["name"] = TableInfo.Column(
                            "name", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["time"] = TableInfo.Column(
                            "time", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["latitude"] = TableInfo.Column(
                            "latitude", "REAL", true, 0, null, 1
                        )
                        _columnsSpeedTest["longitude"] = TableInfo.Column(
                            "longitude", "REAL", true, 0, null, 1
                        )
                        _columnsSpeedTest["connection_type"] = TableInfo.Column(
                            "connection_type", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["network_name_sim"] = TableInfo.Column(
                            "network_name_sim", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["network_name"] = TableInfo.Column(
                            "network_name", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["latency"] = TableInfo.Column(
                            "latency", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["download_speed"] = TableInfo.Column(
                            "download_speed", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["upload_speed"] = TableInfo.Column(
                            "upload_speed", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["public_ip"] = TableInfo.Column(
                            "public_ip", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["internal_ip"] = TableInfo.Column(
                            "internal_ip", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["ssid"] = TableInfo.Column(
                            "ssid", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["app_performance"] = TableInfo.Column(
                            "app_performance", "TEXT", false, 0, null, 1
                        )
                        _columnsSpeedTest["network_type"] = TableInfo.Column(
                            "network_type", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["download_size"] = TableInfo.Column(
                            "download_size", "INTEGER", true, 0, null, 1
                        )
                        _columnsSpeedTest["upload_size"] = TableInfo.Column(
                            "upload_size", "INTEGER", true, 0, null, 1
                        )
                        // No foreign keys or indices are expected, so both sets start empty.
                        val _foreignKeysSpeedTest = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesSpeedTest = HashSet<TableInfo.Index>(0)
                        val _infoSpeedTest = TableInfo(
                            "speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest
                        )
                        // Reads the actual table from the file. Any difference in columns, types,
                        // nullability or keys fails the check; for example, a speed_test table
                        // without upload_size fails here.
                        val _existingSpeedTest = TableInfo.read(_db, "speed_test")
                        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
                            // The message names the entity class and prints the expected and found
                            // layouts for comparison.
                            return RoomOpenHelper.ValidationResult(
                                false, "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n"
                                        + " Expected:\n" + _infoSpeedTest + "\n" + " Found:\n"
                                        + _existingSpeedTest
                            )
                        }
                        // app_choice is keyed by name alone, so each name has at most one row.
                        val _columnsAppChoice =
                            HashMap<String, TableInfo.Column>(2)
                        _columnsAppChoice["name"] = TableInfo.Column(
                            "name", "TEXT", true, 1, null, 1
                        )
                        _columnsAppChoice["position"] = TableInfo.Column(
                            "position", "INTEGER", true, 0, null, 1
                        )
                        val _foreignKeysAppChoice = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesAppChoice = HashSet<TableInfo.Index>(0)
                        val _infoAppChoice = TableInfo(
                            "app_choice", _columnsAppChoice, _foreignKeysAppChoice,
                            _indicesAppChoice
                        )
                        val _existingAppChoice = TableInfo.read(
                            _db, "app_choice"
                        )
                        if (!_infoAppChoice.equals(_existingAppChoice)) {
                            return RoomOpenHelper.ValidationResult(
                                false, "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n"
                                        + " Expected:\n" + _infoAppChoice + "\n" + " Found:\n"
                                        + _existingAppChoice
                            )
                        }
                        // Reached only when both tables match.
                        return RoomOpenHelper.ValidationResult(true, null)
                    }
                },
                IDENTITY_HASH
            )
        )
    )

    /**
     * Observers are told about changes to these two tables. The empty maps mean there are no
     * shadow tables and no views.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, HashMap(0), HashMap(0), "speed_test", "app_choice")

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    /**
     * No auto-migrations exist; all schema steps come from the manual ones registered in
     * SpeedTestDatabase.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return Arrays.asList<Migration>()
    }

    /**
     * Each DAO is listed with an empty converter list, so Room requires no type converter for
     * either.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap[HistoryDao::class.java] = Collections.emptyList()
        _typeConvertersMap[ChosenAppDao::class.java] = Collections.emptyList()
        return _typeConvertersMap
    }

    override fun clearAllTables() {
        // Throws on the main thread even though the builder allows main-thread queries.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // Both deletes commit together. If one throws, endTransaction runs without
            // setTransactionSuccessful and both are rolled back.
            beginTransaction()
            db.execSQL("DELETE FROM `speed_test`")
            db.execSQL("DELETE FROM `app_choice`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    companion object {
        /** The schema version; the migrations in SpeedTestDatabase lead up to it. */
        const val VERSION = 3040000

        /** MD5 of the two CREATE statements, kept in room_master_table: another schema fails to open. */
        const val IDENTITY_HASH = "af39b5be53057b55e51687c177aa6078"
    }
}
