/*
 * Holds the database schema at version 1: it creates or drops all six tables together and
 * registers each DAO class so sessions can be built from their configs. OpenHelper creates every
 * table when the database file is first made. DevOpenHelper instead drops and rebuilds all tables
 * on an upgrade, which removes every saved row.
 */
package com.jalveza.etk.Dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 1): knows all DAOs. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LoginuserDao.createTable(db, ifNotExists);
        ApsecuresDao.createTable(db, ifNotExists);
        WifionlinedbDao.createTable(db, ifNotExists);
        WifiportalonlinedbDao.createTable(db, ifNotExists);
        UsersendautoDao.createTable(db, ifNotExists);
        RadiobasesDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LoginuserDao.dropTable(db, ifExists);
        ApsecuresDao.dropTable(db, ifExists);
        WifionlinedbDao.dropTable(db, ifExists);
        WifiportalonlinedbDao.dropTable(db, ifExists);
        UsersendautoDao.dropTable(db, ifExists);
        RadiobasesDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        // Registering builds one DaoConfig per DAO class into daoConfigMap; each new session
        // clones these configs.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LoginuserDao.class);
        registerDaoClass(ApsecuresDao.class);
        registerDaoClass(WifionlinedbDao.class);
        registerDaoClass(WifiportalonlinedbDao.class);
        registerDaoClass(UsersendautoDao.class);
        registerDaoClass(RadiobasesDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches loaded entities by key, so loading the same row twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because onCreate runs only for a new, empty database file, where no
            // table can exist yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every table and all its rows are removed before onCreate rebuilds them, whatever the
            // old version number was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
