/*
 * Maps Apsecures objects to and from the APSECURES table for greenDAO's AbstractDao, which calls
 * these overrides whenever it saves or loads rows. Columns keep the order id, SSID, MAC, and the
 * same order runs through Properties, the CREATE statement, bind positions 1 to 3 and cursor
 * offsets 0 to 2. A null id lets SQLite assign the key, which is then copied back into the entity.
 */
package com.jalveza.etk.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "APSECURES". */
public class ApsecuresDao extends AbstractDao<Apsecures, Long> {

    public static final String TABLENAME = "APSECURES";

    /** Properties of entity Apsecures. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal, field name, primary key flag and column name must match the table layout, since
         * queries built with these refer to the columns by them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
    }

    public ApsecuresDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if the table is already there; DaoMaster's
        // OpenHelper passes false only when the database is new.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APSECURES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SSID\" TEXT," +
                "\"MAC\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APSECURES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Apsecures entity) {
        // The statement is reused, and a null field skips its bind, so without clearing it the
        // previous entity's value would be written instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound, the column gets NULL and AUTOINCREMENT picks the
            // next key.
            stmt.bindLong(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(3, mac);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Apsecures entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the same reader works
        // when they do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Apsecures readEntity(Cursor cursor, int offset) {
        return new Apsecures(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Apsecures entity, int offset) {
        // Refills an existing instance in place, reading the columns in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Apsecures entity, long rowId) {
        // Copies the SQLite row id into the entity, so after an insert hasKey is true and later
        // updates or deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Apsecures entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Apsecures entity) {
        // Throws NullPointerException on a null entity, whereas getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
