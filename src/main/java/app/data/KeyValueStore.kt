package app.data

import app.database.DatabaseSource
import app.entity.KeyValueEntry
import app.storage.KeyValueRepository
import app.tables.DatabaseTable
import kotlin.collections.firstOrNull

/**
 * Keys are stored in the "id" column. Every method locks on dataSource, and JVM monitors are
 * reentrant, so putLong and putBoolean can call putString while holding the lock.
 */
public class KeyValueStore(
  public val dataSource: DatabaseSource,
  public val keyValueTable: DatabaseTable<KeyValueEntry>
) : KeyValueRepository {
  public override fun remove(key: String) {
    synchronized(dataSource) {
      this.deleteById(key)
    }
  }

  public override fun putString(key: String, value: String) {
    synchronized(dataSource) {
      val values = keyValueTable.toContentValues(KeyValueEntry(key, value))
      dataSource.insert(keyValueTable, values)
    }
  }

  public override fun getBoolean(): Boolean {
    synchronized(dataSource) {
      // This ignores caller keys and always reads the fixed key "gdpr_consent_given". A missing
      // row reads as false.
      val activeConfig = findByKey("gdpr_consent_given")
      if (activeConfig != null) {
        "getBoolean result: " + activeConfig
        return activeConfig.value.toBoolean()
      } else {
        return false
      }
    }
  }

  public override fun putLong(key: String, value: Long) {
    synchronized(dataSource) {
      putString(key, value.toString())
    }
  }

  public override fun putBoolean(value: Boolean) {
    synchronized(dataSource) {
      // Writes the same fixed key that getBoolean reads, as "true" or "false".
      putString("gdpr_consent_given", value.toString())
    }
  }

  public fun deleteById(id: String) {
    synchronized(dataSource) {
      dataSource.delete(keyValueTable, "id", listOf(id))
    }
  }

  public fun findByKey(key: String): KeyValueEntry? {
    synchronized(dataSource) {
      // Looks the key up in the "id" column and uses only the first matching row.
      return dataSource.query(keyValueTable, arrayListOf("id"), arrayListOf(key)).firstOrNull()
    }
  }

  public override fun getLong(key: String, defaultValue: Long): Long {
    synchronized(dataSource) {
      val activeConfig = findByKey(key)
      if (activeConfig != null) {
        "getLong result: " + activeConfig
        // Values are stored as text, so a value that is not numeric makes toLong throw
        // NumberFormatException.
        return activeConfig.value.toLong()
      } else {
        return defaultValue
      }
    }
  }

  public override fun getString(key: String, defaultValue: String?): String? {
    synchronized(dataSource) {
      val activeConfig = findByKey(key)
      if (activeConfig != null) {
        "getString result: " + activeConfig
        return activeConfig.value
      } else {
        return defaultValue
      }
    }
  }
}
