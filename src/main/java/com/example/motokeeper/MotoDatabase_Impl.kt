/*
 * Implements MotoDatabase for Room, which creates, drops and checks the motos and mantenimientos
 * tables when a connection is opened. On a new file createAllTables builds both tables, the motoId
 * index and room_master_table. onOpen switches on foreign key enforcement for each connection
 * before the invalidation tracker starts. onValidateSchema compares the expected layout of each
 * table with what the file holds. The invalidation tracker watches both tables, and motoDao hands
 * out one shared MotoDao_Impl. No migrations or auto-migration specs are registered.
 */
package com.example.motokeeper

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class MotoDatabase_Impl : MotoDatabase() {
  /**
   * Built on the first motoDao() call, then reused; Kotlin's default lazy is synchronized, so
   * concurrent first calls still get one instance.
   */
  private val _motoDao: Lazy<MotoDao> = lazy {
    MotoDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database annotation, and the first hash string is the same value
    // createAllTables writes into room_master_table, so the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "d9b4b4a69a3fa2213d6f8e970ec8dd05", "2977cedec5e6d969a315cd6085e84896") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // kilometrajeActual and fechaCaducidadITV are TEXT, so any SQL ordering on them compares
        // characters: "900" sorts after "12000".
        connection.execSQL("CREATE TABLE IF NOT EXISTS `motos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alias` TEXT NOT NULL, `marca` TEXT NOT NULL, `modelo` TEXT NOT NULL, `matricula` TEXT NOT NULL, `kilometrajeActual` TEXT NOT NULL, `fechaCaducidadITV` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `mantenimientos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `motoId` INTEGER NOT NULL, `fecha` TEXT NOT NULL, `kilometraje` TEXT NOT NULL, `coste` TEXT NOT NULL, `notas` TEXT NOT NULL, `aceite` INTEGER NOT NULL, `filtroAceite` INTEGER NOT NULL, `filtroAire` INTEGER NOT NULL, `bujias` INTEGER NOT NULL, `reglajeValvulas` INTEGER NOT NULL, `pastillas` INTEGER NOT NULL, `liquidoFrenos` INTEGER NOT NULL, `liquidoRefrigerante` INTEGER NOT NULL, `aceiteHorquillas` INTEGER NOT NULL, `neumaticos` INTEGER NOT NULL, `kitArrastre` INTEGER NOT NULL, FOREIGN KEY(`motoId`) REFERENCES `motos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The index name must stay exactly as onValidateSchema expects it, or validation fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_mantenimientos_motoId` ON `mantenimientos` (`motoId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 holds the identity hash, and INSERT OR REPLACE keeps it a single row across
        // repeated creates.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9b4b4a69a3fa2213d6f8e970ec8dd05')")
      }

      // Only the two entity tables are dropped; room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `motos`")
        connection.execSQL("DROP TABLE IF EXISTS `mantenimientos`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // No table here is an FTS table, so there are no sync triggers to remove.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Each expected TableInfo is compared with the one read from the open file; the first table
      // that differs returns false with both layouts in the message, so mantenimientos is checked
      // only once motos matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMotos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, notNull, primary key position and default: id is key
        // column 1, every other column has 0 and no default.
        _columnsMotos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("alias", TableInfo.Column("alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("marca", TableInfo.Column("marca", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("modelo", TableInfo.Column("modelo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("matricula", TableInfo.Column("matricula", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("kilometrajeActual", TableInfo.Column("kilometrajeActual", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotos.put("fechaCaducidadITV", TableInfo.Column("fechaCaducidadITV", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // motos declares no foreign keys or indices, so an extra index or key found in the file
        // makes the comparison fail.
        val _foreignKeysMotos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMotos: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMotos: TableInfo = TableInfo("motos", _columnsMotos, _foreignKeysMotos, _indicesMotos)
        val _existingMotos: TableInfo = read(connection, "motos")
        // If the file lacked the fechaCaducidadITV column, the column maps would differ and the
        // check would return false here.
        if (!_infoMotos.equals(_existingMotos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |motos(com.example.motokeeper.MotoRoomEntity).
              | Expected:
              |""".trimMargin() + _infoMotos + """
              |
              | Found:
              |""".trimMargin() + _existingMotos)
        }
        val _columnsMantenimientos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMantenimientos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("motoId", TableInfo.Column("motoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("fecha", TableInfo.Column("fecha", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("kilometraje", TableInfo.Column("kilometraje", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("coste", TableInfo.Column("coste", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("notas", TableInfo.Column("notas", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("aceite", TableInfo.Column("aceite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("filtroAceite", TableInfo.Column("filtroAceite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("filtroAire", TableInfo.Column("filtroAire", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("bujias", TableInfo.Column("bujias", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("reglajeValvulas", TableInfo.Column("reglajeValvulas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("pastillas", TableInfo.Column("pastillas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("liquidoFrenos", TableInfo.Column("liquidoFrenos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("liquidoRefrigerante", TableInfo.Column("liquidoRefrigerante", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("aceiteHorquillas", TableInfo.Column("aceiteHorquillas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("neumaticos", TableInfo.Column("neumaticos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMantenimientos.put("kitArrastre", TableInfo.Column("kitArrastre", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMantenimientos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the referenced table, onDelete CASCADE, onUpdate NO ACTION, the child
        // columns and the parent columns, matching the FOREIGN KEY clause used to create the
        // table.
        _foreignKeysMantenimientos.add(TableInfo.ForeignKey("motos", "CASCADE", "NO ACTION", listOf("motoId"), listOf("id")))
        val _indicesMantenimientos: MutableSet<TableInfo.Index> = mutableSetOf()
        // This describes a non-unique, ascending index on motoId with the same name the create
        // statement uses.
        _indicesMantenimientos.add(TableInfo.Index("index_mantenimientos_motoId", false, listOf("motoId"), listOf("ASC")))
        val _infoMantenimientos: TableInfo = TableInfo("mantenimientos", _columnsMantenimientos, _foreignKeysMantenimientos, _indicesMantenimientos)
        val _existingMantenimientos: TableInfo = read(connection, "mantenimientos")
        if (!_infoMantenimientos.equals(_existingMantenimientos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |mantenimientos(com.example.motokeeper.MantenimientoRoomEntity).
              | Expected:
              |""".trimMargin() + _infoMantenimientos + """
              |
              | Found:
              |""".trimMargin() + _existingMantenimientos)
        }
        // Both tables matched, so no message is given.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no FTS shadow tables or views, so both maps stay empty, and writes to either table
   * mark it changed so that observing queries such as obtenerTodas emit again.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "motos", "mantenimientos")
  }

  public override fun clearAllTables() {
    // Passing true marks these tables as having foreign keys, since mantenimientos references
    // motos, so rows in both can be cleared without breaking that reference.
    super.performClear(true, "motos", "mantenimientos")
  }

  /**
   * Maps the DAO class to the converter classes listed by MotoDao_Impl.getRequiredConverters, so
   * Room can check them against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MotoDao::class, MotoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty because no auto-migration spec is declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * With no auto-migrations, any later schema version needs a migration supplied when the
       * database is built.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Always returns the single lazily created instance.
   */
  public override fun motoDao(): MotoDao = _motoDao.value
}
