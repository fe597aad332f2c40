/*
 * Maps Usersendauto objects to the USERSENDAUTO table for greenDAO's AbstractDao, which calls
 * these hooks to insert, load and update rows. Each Properties ordinal fixes three things for a
 * column: its place in createTable, its bind index in bindValues (ordinal plus one) and its cursor
 * position in readEntity (offset plus ordinal). A new entity has a null id and receives its key
 * through updateKeyAfterInsert.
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

/** DAO for table "USERSENDAUTO". */
public class UsersendautoDao extends AbstractDao<Usersendauto, Long> {

    public static final String TABLENAME = "USERSENDAUTO";

    /** Properties of entity Usersendauto. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
    }

    public UsersendautoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column list must stay in Properties ordinal order, since binding and reading address
        // columns by position.
        db.execSQL("CREATE TABLE " + constraint + "\"USERSENDAUTO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USERSENDAUTO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Usersendauto entity) {
        // Clearing first turns every parameter skipped below into NULL, instead of a value left
        // from an earlier binding of this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // With a null id nothing is bound at index 1, so SQLite assigns the next AUTOINCREMENT
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Usersendauto entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong returns a primitive, so isNull is checked first to keep NULL as null; with
        // offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Usersendauto readEntity(Cursor cursor, int offset) {
        return new Usersendauto(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Usersendauto entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Usersendauto entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, the returned row id is the key value itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Usersendauto entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Usersendauto entity) {
        // Expects a non-null entity; returns false when no id has been set or assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
