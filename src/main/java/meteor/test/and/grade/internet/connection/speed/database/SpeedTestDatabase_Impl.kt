package meteor.test.and.grade.internet.connection.speed.database

import app.speedtest.dao.ChosenAppDao
import dao.ChosenAppDaoImpl
import app.speedtest.dao.HistoryDao
import app.speedtest.dao.SpeedTestDaoImpl
import app.dispatch.b0_2
import app.dispatch.e_2
import app.dispatch.m_2
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

@Suppress("ClassName", "unused", "SpellCheckingInspection")
class SpeedTestDatabase_Impl : SpeedTestDatabase() {

    /**
     * Double-checked locking: the volatile read skips the lock once the DAO exists, and the second
     * null check under the lock makes sure only one SpeedTestDaoImpl is created.
     */
    @Volatile
    private var _speedTestDao: SpeedTestDaoImpl? = null
    override fun speedTestDao(): HistoryDao {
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
     * Same double-checked locking as speedTestDao(), sharing the same monitor.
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
     * Builds the expected structure of each table, reads the actual one from the open database and
     * compares the two; the first mismatch yields a failure result whose message lists both.
     */
    override fun e(config: e_2) = config.c.k(
        l1.c_2.b_2(
            config.a,
            config.b,
            b0_2(
                config,
                object : b0_2.a_2() {
                    override fun a(_db: m1.c_2): b0_2.b_2 {
                        val _columnsSpeedTest =
                            HashMap<String, j1.c_2.a_2>(18)
                        _columnsSpeedTest["id"] = j1.c_2.a_2(
                            1, 1, "id", "INTEGER", null, true
                        )
                        _columnsSpeedTest["name"] = j1.c_2.a_2(
                            0, 1, "name", "TEXT", null, false
                        )
                        _columnsSpeedTest["time"] = j1.c_2.a_2(
                            0, 1, "time", "INTEGER", null, true
                        )
                        _columnsSpeedTest["latitude"] = j1.c_2.a_2(
                            0, 1, "latitude", "REAL", null, true
                        )
                        _columnsSpeedTest["longitude"] = j1.c_2.a_2(
                            0, 1, "longitude", "REAL", null, true
                        )
                        _columnsSpeedTest["connection_type"] = j1.c_2.a_2(
                            0, 1, "connection_type", "INTEGER", null, true
                        )
                        _columnsSpeedTest["network_name_sim"] = j1.c_2.a_2(
                            0, 1, "network_name_sim", "TEXT", null, false
                        )
                        _columnsSpeedTest["network_name"] = j1.c_2.a_2(
                            0, 1, "network_name", "TEXT", null, false
                        )
                        _columnsSpeedTest["latency"] = j1.c_2.a_2(
                            0, 1, "latency", "INTEGER", null, true
                        )
                        _columnsSpeedTest["download_speed"] = j1.c_2.a_2(
                            0, 1, "download_speed", "INTEGER", null, true
                        )
                        _columnsSpeedTest["upload_speed"] = j1.c_2.a_2(
                            0, 1, "upload_speed", "INTEGER", null, true
                        )
                        _columnsSpeedTest["public_ip"] = j1.c_2.a_2(
                            0, 1, "public_ip", "TEXT", null, false
                        )
                        _columnsSpeedTest["internal_ip"] = j1.c_2.a_2(
                            0, 1, "internal_ip", "TEXT", null, false
                        )
                        _columnsSpeedTest["ssid"] = j1.c_2.a_2(
                            0, 1, "ssid", "TEXT", null, false
                        )
                        _columnsSpeedTest["app_performance"] = j1.c_2.a_2(
                            0, 1, "app_performance", "TEXT", null, false
                        )
                        // network_type, download_size and upload_size must match the columns the
                        // migrations in SpeedTestDatabase add as INTEGER NOT NULL, or this check
                        // fails on upgraded databases.
                        _columnsSpeedTest["network_type"] = j1.c_2.a_2(
                            0, 1, "network_type", "INTEGER", null, true
                        )
                        _columnsSpeedTest["download_size"] = j1.c_2.a_2(
                            0, 1, "download_size", "INTEGER", null, true
                        )
                        _columnsSpeedTest["upload_size"] = j1.c_2.a_2(
                            0, 1, "upload_size", "INTEGER", null, true
                        )
                        // The expected table has no foreign keys and no indices.
                        val _foreignKeysSpeedTest = HashSet<j1.c_2.b_2>(0)
                        val _indicesSpeedTest = HashSet<j1.c_2.d_2>(0)
                        val _infoSpeedTest = j1.c_2(
                            "speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest
                        )
                        val _existingSpeedTest = j1.c_2.a(_db, "speed_test")
                        // On a mismatch here, app_choice is never checked.
                        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
                            return b0_2.b_2(
                                "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n"
                                        + " Expected:\n" + _infoSpeedTest + "\n" + " Found:\n"
                                        + _existingSpeedTest,
                                false
                            )
                        }
                        val _columnsAppChoice =
                            HashMap<String, j1.c_2.a_2>(2)
                        _columnsAppChoice["name"] = j1.c_2.a_2(
                            1, 1, "name", "TEXT", null, true
                        )
                        _columnsAppChoice["position"] = j1.c_2.a_2(
                            0, 1, "position", "INTEGER", null, true
                        )
                        val _foreignKeysAppChoice = HashSet<j1.c_2.b_2>(0)
                        val _indicesAppChoice = HashSet<j1.c_2.d_2>(0)
                        val _infoAppChoice = j1.c_2(
                            "app_choice", _columnsAppChoice, _foreignKeysAppChoice,
                            _indicesAppChoice
                        )
                        val _existingAppChoice = j1.c_2.a(
                            _db, "app_choice"
                        )
                        if (!_infoAppChoice.equals(_existingAppChoice)) {
                            return b0_2.b_2(
                                "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n"
                                        + " Expected:\n" + _infoAppChoice + "\n" + " Found:\n"
                                        + _existingAppChoice,
                                false
                            )
                        }
                        // Both tables matched what is on disk.
                        return b0_2.b_2(null, true)
                    }
                }
            )
        )
    )

    /**
     * Only speed_test and app_choice are registered, with both maps empty.
     */
    override fun d() = m_2(this, HashMap(0), HashMap(0), "speed_test", "app_choice")

    override fun h(): MutableSet<Class<Any>> {
        return HashSet()
    }

    override fun f(autoMigrationSpecs: LinkedHashMap<*, *>): List<i1.a_2> {
        // No automatic migrations; all upgrades come from the migrations registered in
        // SpeedTestDatabase.
        return Arrays.asList<i1.a_2>()
    }

    override fun i(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // Neither DAO needs a type converter.
        _typeConvertersMap[HistoryDao::class.java] = Collections.emptyList()
        _typeConvertersMap[ChosenAppDao::class.java] = Collections.emptyList()
        return _typeConvertersMap
    }
}
