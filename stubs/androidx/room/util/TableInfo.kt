// Stand-in for Room's TableInfo: a table's columns, foreign keys and indices, as the entities
// expect them or as SQLite describes them, compared to validate a database file.
package androidx.room.util

import androidx.sqlite.SQLiteConnection

data class TableInfo(val name: String, val columns: Map<String, Column>, val foreignKeys: Set<ForeignKey>, val indices: Set<Index>) {
    // Where a column's description came from takes no part in comparing it.
    data class Column(val name: String, val type: String, val notNull: Boolean, val primaryKeyPosition: Int, val defaultValue: String?) {
        /**
         * createdFrom is dropped, so equality compares type text and default values exactly; Room
         * compares type affinity.
         */
        constructor(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int, defaultValue: String?, createdFrom: Int) :
            this(name, type, notNull, primaryKeyPosition, defaultValue)
    }

    data class ForeignKey(val referenceTable: String, val onDelete: String, val onUpdate: String, val columnNames: List<String>, val referenceColumnNames: List<String>)

    data class Index(val name: String, val unique: Boolean, val columns: List<String>, val orders: List<String>)

    companion object {
        const val CREATED_FROM_ENTITY = 1
        private const val CREATED_FROM_DATABASE = 2

        // Reads the table from SQLite's table_info, foreign_key_list, index_list and index_xinfo
        // pragmas; only indices made by CREATE INDEX count.
        fun read(connection: SQLiteConnection, tableName: String): TableInfo {
            val columns = rows(connection, "PRAGMA table_info(`$tableName`)") {
                Column(it.getText(1), it.getText(2), it.getLong(3) != 0L, it.getLong(5).toInt(), if (it.isNull(4)) null else it.getText(4), CREATED_FROM_DATABASE)
            }
            val foreignKeys = rows(connection, "PRAGMA foreign_key_list(`$tableName`)") {
                it.getLong(0) to ForeignKey(it.getText(2), it.getText(6), it.getText(5), listOf(it.getText(3)), listOf(it.getText(4)))
            }.groupBy({ it.first }, { it.second }).values.map { parts ->
                parts[0].copy(columnNames = parts.flatMap { it.columnNames }, referenceColumnNames = parts.flatMap { it.referenceColumnNames })
            }
            val indices = rows(connection, "PRAGMA index_list(`$tableName`)") { Triple(it.getText(1), it.getLong(2) != 0L, it.getText(3)) }
                .filter { it.third == "c" }
                .map { (indexName, unique) ->
                    val keys = rows(connection, "PRAGMA index_xinfo(`$indexName`)") { if (it.getLong(5) != 0L) it.getText(2) to if (it.getLong(3) != 0L) "DESC" else "ASC" else null }.filterNotNull()
                    Index(indexName, unique, keys.map { it.first }, keys.map { it.second })
                }
            return TableInfo(tableName, columns.associateBy { it.name }, foreignKeys.toSet(), indices.toSet())
        }
    }
}
