// Stand-in for AndroidX SQLite: the connection and statement that Room's generated code uses, and
// a connection that runs them on Android's own SQLiteDatabase.
package androidx.sqlite

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

interface SQLiteConnection {
    fun prepare(sql: String): SQLiteStatement
}

interface SQLiteStatement : AutoCloseable {
    fun bindLong(index: Int, value: Long)
    fun bindText(index: Int, value: String)
    fun step(): Boolean
    fun getLong(index: Int): Long
    fun getText(index: Int): String
    fun isNull(index: Int): Boolean
    fun getColumnNames(): List<String>
}

fun SQLiteConnection.execSQL(sql: String) {
    prepare(sql).use { it.step() }
}

class AndroidSQLiteConnection(private val database: SQLiteDatabase) : SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement = object : SQLiteStatement {
        private val arguments = sortedMapOf<Int, Any>()
        private val isQuery = DatabaseUtils.getSqlStatementType(sql).let { it == DatabaseUtils.STATEMENT_SELECT || it == DatabaseUtils.STATEMENT_PRAGMA }
        private var cursor: Cursor? = null

        // Query arguments are bound as text, while AndroidX binds a long as an integer.
        private fun cursor() = cursor ?: database.rawQuery(sql, arguments.values.map { it.toString() }.toTypedArray()).also { cursor = it }

        override fun bindLong(index: Int, value: Long) { arguments[index] = value }
        override fun bindText(index: Int, value: String) { arguments[index] = value }

        // A query moves to its next row; any other statement runs once and has no rows.
        override fun step(): Boolean {
            if (isQuery) return cursor().moveToNext()
            database.execSQL(sql, arguments.values.toTypedArray())
            return false
        }

        override fun getLong(index: Int) = cursor().getLong(index)
        override fun getText(index: Int): String = cursor().getString(index)
        override fun isNull(index: Int) = cursor().isNull(index)
        override fun getColumnNames() = cursor().columnNames.toList()
        override fun close() { cursor?.close() }
    }
}
