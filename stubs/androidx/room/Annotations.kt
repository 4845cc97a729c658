// Stand-in for Room's annotations. Room's annotation processor reads them when it generates code,
// and that code is kept in the project (MotoDatabase_Impl, MotoDao_Impl), so here they only mark
// the classes.
package androidx.room

import kotlin.reflect.KClass

annotation class Database(val entities: Array<KClass<*>>, val version: Int)

annotation class Entity(val tableName: String, val foreignKeys: Array<ForeignKey> = [], val indices: Array<Index> = [])

/**
 * Required here; Room's PrimaryKey defaults autoGenerate to false.
 */
annotation class PrimaryKey(val autoGenerate: Boolean)

annotation class ForeignKey(val entity: KClass<*>, val parentColumns: Array<String>, val childColumns: Array<String>, val onDelete: Int) {
    companion object {
        const val CASCADE = 5
    }
}

annotation class Index(vararg val value: String)

annotation class Dao

annotation class Query(val value: String)

annotation class Insert(val onConflict: Int)

annotation class OnConflictStrategy {
    companion object {
        const val REPLACE = 1
    }
}

annotation class Delete
