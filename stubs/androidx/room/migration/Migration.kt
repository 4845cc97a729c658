// Stand-in for Room's migration types. The database is at its first version, so nothing migrates.
package androidx.room.migration

interface AutoMigrationSpec

/**
 * Unlike Room's, this takes no versions and has no migrate.
 */
abstract class Migration
