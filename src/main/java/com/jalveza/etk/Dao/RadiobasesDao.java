/*
 * Maps Radiobases objects to and from the RADIOBASES table for greenDAO's AbstractDao, which calls
 * these overrides on every save and load. All six columns are INTEGER in SQLite: the Integer
 * fields are widened to long, the Date travels as epoch milliseconds, and the usage time is the
 * one NOT NULL column. Column order id, CID, LAC, TYPE, DATE, TIME_IN_MILLISECONDS_USO is shared
 * by Properties, the table definition, bind positions 1 to 6 and cursor offsets 0 to 5. A null id
 * lets SQLite assign the key, which is then copied back into the entity.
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

import java.util.Date;

/** DAO for table "RADIOBASES". */
public class RadiobasesDao extends AbstractDao<Radiobases, Long> {

    public static final String TABLENAME = "RADIOBASES";

    /** Properties of entity Radiobases. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, Integer.class, "cid", false, "CID");
        public final static Property Lac = new Property(2, Integer.class, "lac", false, "LAC");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        /**
         * The primitive long.class type marks this property as never null, matching the NOT NULL
         * column and the unconditional bind and read below.
         */
        public final static Property TimeInMillisecondsUso = new Property(5, long.class, "timeInMillisecondsUso", false, "TIME_IN_MILLISECONDS_USO");
    }

    public RadiobasesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATE is declared INTEGER because dates are stored as milliseconds, not text; e.g. a Date
        // of 1500 ms after the epoch is stored as 1500.
        db.execSQL("CREATE TABLE " + constraint + "\"RADIOBASES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CID\" INTEGER," +
                "\"LAC\" INTEGER," +
                "\"TYPE\" INTEGER," +
                "\"DATE\" INTEGER," +
                "\"TIME_IN_MILLISECONDS_USO\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RADIOBASES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Radiobases entity) {
        // Clears earlier bindings first, because every nullable field below is skipped when null
        // and would otherwise keep the previous row's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer cid = entity.getCid();
        if (cid != null) {
            // bindLong widens the Integer, so a cid of 42 is stored as the INTEGER 42; a null cid
            // binds nothing and leaves NULL.
            stmt.bindLong(2, cid);
        }

        Integer lac = entity.getLac();
        if (lac != null) {
            stmt.bindLong(3, lac);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        Date date = entity.getDate();
        if (date != null) {
            // Only the millisecond count is kept; the Date is rebuilt from it when the row is
            // read.
            stmt.bindLong(5, date.getTime());
        }
        // Bound with no null check because the field is a primitive long; the column is NOT NULL,
        // so binding nothing here would make the insert fail.
        stmt.bindLong(6, entity.getTimeInMillisecondsUso());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Radiobases entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Radiobases readEntity(Cursor cursor, int offset) {
        // getInt narrows each stored INTEGER back to int. Column 5 is read without an isNull check
        // because the NOT NULL constraint keeps it filled.
        return new Radiobases(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)),
            cursor.getLong(offset + 5)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Radiobases entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLac(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Rebuilds the Date from stored milliseconds, so a value of 1500 becomes a Date 1500 ms
        // after the epoch, and NULL stays null.
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTimeInMillisecondsUso(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Radiobases entity, long rowId) {
        // After this, the entity carries its row id, so hasKey turns true and later updates or
        // deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Radiobases entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Radiobases entity) {
        // Throws NullPointerException on a null entity, whereas getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
