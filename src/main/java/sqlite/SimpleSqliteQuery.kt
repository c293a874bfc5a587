/*
 * Wraps fixed SQL text as a query that binds no arguments.
 */
package sqlite

import app.dispatch.SQLiteProgramWrapper

class SimpleSqliteQuery(@JvmField val query: String) : SqliteQuery {

    override val sql: String
        get() = query

    override fun bindArguments(statement: SQLiteProgramWrapper) = Unit
}
