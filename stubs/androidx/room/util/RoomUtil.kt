// Stand-in for Room's runtime helpers that the generated code calls.
package androidx.room.util

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

// Runs the block off the main thread; a write then tells the observers of the tables it changed.
suspend fun <R> performSuspending(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
    withContext(Dispatchers.IO) { db.perform(isReadOnly, inTransaction, block) }

// Runs the query block now and again after each change to one of the tables.
fun <R> createFlow(db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, block: (SQLiteConnection) -> R): Flow<R> =
    db.invalidationTracker.createFlow(*tableNames).map { performSuspending(db, true, inTransaction, block) }

fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int =
    stmt.getColumnNames().indexOf(name).also { require(it >= 0) { "Column '$name' does not exist" } }

// Drops the triggers that Room makes to keep FTS tables in step with their content tables.
fun dropFtsSyncTriggers(connection: SQLiteConnection) {
    val triggers = rows(connection, "SELECT name FROM sqlite_master WHERE type = 'trigger'") { it.getText(0) }
    triggers.filter { it.startsWith("room_fts_content_sync_") }.forEach { connection.execSQL("DROP TRIGGER IF EXISTS `$it`") }
}

// Runs a query and maps each of its rows.
internal fun <T> rows(connection: SQLiteConnection, sql: String, row: (SQLiteStatement) -> T): List<T> =
    connection.prepare(sql).use { statement -> buildList { while (statement.step()) add(row(statement)) } }
