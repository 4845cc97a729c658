// Stand-in for Room's runtime: opens the database that Room's generated code describes on
// Android's own SQLite, checks its identity hash or validates a file that Room did not make, and
// tells the observers of a table when a write changes it.
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.rows
import androidx.sqlite.AndroidSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

object Room {
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String) = RoomDatabase.Builder(context, klass, name)
}

abstract class RoomDatabase {
    private lateinit var database: SQLiteDatabase
    private lateinit var connection: SQLiteConnection
    internal lateinit var invalidationTracker: InvalidationTracker

    protected abstract fun createOpenDelegate(): RoomOpenDelegate
    protected abstract fun createInvalidationTracker(): InvalidationTracker
    abstract fun clearAllTables()
    protected abstract fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>>
    abstract fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>>
    abstract fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration>

    protected fun internalInitInvalidationTracker(connection: SQLiteConnection) = invalidationTracker.start(connection)

    protected fun performClear(hasForeignKeys: Boolean, vararg tableNames: String) = perform(false, true) { connection ->
        if (hasForeignKeys) connection.execSQL("PRAGMA defer_foreign_keys = TRUE")
        for (table in tableNames) connection.execSQL("DELETE FROM `$table`")
    }

    /**
     * This stub runs the block at once on the caller's thread and never checks for the main
     * thread, unlike Room, which throws on main-thread queries unless allowMainThreadQueries is
     * set.
     */
    internal fun <R> perform(isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R {
        if (inTransaction) database.beginTransaction()
        try {
            return block(connection).also { if (inTransaction) database.setTransactionSuccessful() }
        } finally {
            if (inTransaction) database.endTransaction()
            if (!isReadOnly) invalidationTracker.refresh(connection)
        }
    }

    private fun open(context: Context, name: String) {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        connection = AndroidSQLiteConnection(database)
        invalidationTracker = createInvalidationTracker()
        val delegate = createOpenDelegate()
        perform(true, true) { connection ->
            if (connection.prepare("SELECT 1 FROM sqlite_master WHERE name = 'room_master_table'").use { it.step() }) {
                val identityHash = connection.prepare("SELECT identity_hash FROM room_master_table WHERE id = 42").use { if (it.step()) it.getText(0) else null }
                // Only the identity hash is compared here; the stored version is never read and no
                // migration runs, unlike Room, which migrates or throws when the stored version
                // differs from the declared one.
                check(identityHash == delegate.identityHash || identityHash == delegate.legacyIdentityHash) {
                    "Room cannot open $name: its identity hash $identityHash is not ${delegate.identityHash}; the schema changed without a new version"
                }
            } else {
                // A file with tables that Room did not make is used only when they match the entities.
                val hasTables = connection.prepare("SELECT 1 FROM sqlite_master WHERE name != 'android_metadata'").use { it.step() }
                delegate.createAllTables(connection)
                if (hasTables) {
                    val result = delegate.onValidateSchema(connection)
                    check(result.isValid) { "Pre-packaged database has an invalid schema: ${result.expectedFoundMsg}" }
                }
                database.version = delegate.version
                delegate.onCreate(connection)
            }
        }
        delegate.onOpen(connection)
    }

    /**
     * build opens and checks the database immediately in this stub, unlike Room, which opens it on
     * first use, so a schema mismatch throws at build time.
     */
    class Builder<T : RoomDatabase>(private val context: Context, private val klass: Class<T>, private val name: String) {
        // Room's processor generates the database class as <name>_Impl beside it.
        fun build(): T = klass.cast(Class.forName(klass.name + "_Impl").getDeclaredConstructor().newInstance()).also { it.open(context, name) }
    }
}

abstract class RoomOpenDelegate(val version: Int, val identityHash: String, val legacyIdentityHash: String) {
    abstract fun createAllTables(connection: SQLiteConnection)
    abstract fun dropAllTables(connection: SQLiteConnection)
    abstract fun onCreate(connection: SQLiteConnection)
    abstract fun onOpen(connection: SQLiteConnection)
    abstract fun onPreMigrate(connection: SQLiteConnection)
    abstract fun onPostMigrate(connection: SQLiteConnection)
    abstract fun onValidateSchema(connection: SQLiteConnection): ValidationResult

    class ValidationResult(val isValid: Boolean, val expectedFoundMsg: String?)
}

class InvalidationTracker(database: RoomDatabase, shadowTablesMap: Map<String, String>, viewTables: Map<String, Set<String>>, vararg tableNames: String) {
    private val tableNames = tableNames
    private val observers = CopyOnWriteArrayList<(Set<String>) -> Unit>()

    // Temporary triggers mark a table in room_table_modification_log whenever a statement changes it.
    internal fun start(connection: SQLiteConnection) {
        connection.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
        tableNames.forEachIndexed { id, table ->
            connection.prepare("INSERT OR IGNORE INTO room_table_modification_log VALUES(?, 0)").use { it.bindLong(1, id.toLong()); it.step() }
            for (operation in listOf("INSERT", "UPDATE", "DELETE")) {
                connection.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_${table}_$operation` AFTER $operation ON `$table` " +
                    "BEGIN UPDATE room_table_modification_log SET invalidated = 1 WHERE table_id = $id AND invalidated = 0; END")
            }
        }
    }

    internal fun refresh(connection: SQLiteConnection) {
        val changed = rows(connection, "SELECT table_id FROM room_table_modification_log WHERE invalidated = 1") { tableNames[it.getLong(0).toInt()] }.toSet()
        if (changed.isEmpty()) return
        connection.execSQL("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1")
        observers.forEach { it(changed) }
    }

    // Signals once when collected, then after each change to one of the tables; signals that come
    // faster than the collector takes them merge into one.
    internal fun createFlow(vararg tables: String): Flow<Unit> = callbackFlow {
        val observer: (Set<String>) -> Unit = { changed -> if (tables.any { it in changed }) trySend(Unit) }
        observers += observer
        send(Unit)
        awaitClose { observers -= observer }
    }.conflate()
}
