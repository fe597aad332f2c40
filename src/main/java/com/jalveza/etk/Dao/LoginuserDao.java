/*
 * Maps Loginuser objects to and from the LOGINUSER table for greenDAO's AbstractDao, which calls
 * these overrides on every save and load. The column order id, USER, PASSWORD is shared by
 * Properties, the table definition, bind positions 1 to 3 and cursor offsets 0 to 2, so changing
 * one place means changing them all. Inserting with a null id lets SQLite assign the key, which
 * updateKeyAfterInsert copies back into the entity.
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

/** DAO for table "LOGINUSER". */
public class LoginuserDao extends AbstractDao<Loginuser, Long> {

    public static final String TABLENAME = "LOGINUSER";

    /** Properties of entity Loginuser. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal, field name, primary key flag and column name have to match the CREATE statement
         * below, since queries built with these refer to the columns by them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
    }

    public LoginuserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false fails with an SQL error when the table already exists; passing true makes
        // the call a no-op in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOGINUSER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER\" TEXT," +
                "\"PASSWORD\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGINUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Loginuser entity) {
        // Clears earlier bindings first, because the statement is reused and a skipped null field
        // would otherwise keep the previous row's value rather than become NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id binds nothing here, so SQLite assigns the next AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Loginuser entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the reader works even
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Loginuser readEntity(Cursor cursor, int offset) {
        return new Loginuser(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Loginuser entity, int offset) {
        // Refills an instance that already exists, reading the columns in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Loginuser entity, long rowId) {
        // After this, the entity carries its row id, so hasKey turns true and later updates or
        // deletes reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Loginuser entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Loginuser entity) {
        // Throws NullPointerException on a null entity, whereas getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
