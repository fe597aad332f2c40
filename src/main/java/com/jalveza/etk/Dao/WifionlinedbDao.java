/*
 * Translates Wifionlinedb objects to and from rows of the WIFIONLINEDB table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, loads and updates entities. Properties
 * gives each of the seventeen fields an ordinal from 0 to 16. createTable lists columns in that
 * order, bindValues binds ordinal n at statement index n+1, and both readEntity overloads read
 * ordinal n from cursor column offset+n. A column added or moved has to change all four places
 * together, or values land in neighbouring text columns. New entities carry a null id and get
 * their key back from updateKeyAfterInsert.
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

/** DAO for table "WIFIONLINEDB". */
public class WifionlinedbDao extends AbstractDao<Wifionlinedb, Long> {

    /**
     * The SQL in createTable and dropTable spells the name out itself, so a rename needs all three
     * places.
     */
    public static final String TABLENAME = "WIFIONLINEDB";

    /** Properties of entity Wifionlinedb. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal is the position used by binding and cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column names are the property names upper-cased, with an underscore wherever a
         * lower-case letter meets a capital: CookieJSESSIONID gives COOKIE_JSESSIONID and
         * TimeCSRFToken_HW gives TIME_CSRFTOKEN_HW.
         */
        public final static Property CookieJSESSIONID = new Property(1, String.class, "CookieJSESSIONID", false, "COOKIE_JSESSIONID");
        public final static Property TimeUrl = new Property(2, String.class, "TimeUrl", false, "TIME_URL");
        public final static Property TimeCSRFToken_HW = new Property(3, String.class, "TimeCSRFToken_HW", false, "TIME_CSRFTOKEN_HW");
        public final static Property TimeOp = new Property(4, String.class, "TimeOp", false, "TIME_OP");
        public final static Property TimeOp1 = new Property(5, String.class, "TimeOp1", false, "TIME_OP1");
        public final static Property TimeOp2 = new Property(6, String.class, "TimeOp2", false, "TIME_OP2");
        public final static Property CloseURL = new Property(7, String.class, "CloseURL", false, "CLOSE_URL");
        public final static Property CloseATTRIBUTE_UUID = new Property(8, String.class, "CloseATTRIBUTE_UUID", false, "CLOSE_ATTRIBUTE_UUID");
        /**
         * No lower-case-to-capital step occurs in Closewlanuserip, so its column CLOSEWLANUSERIP
         * has no underscore, while CloseloggerId below becomes CLOSELOGGER_ID.
         */
        public final static Property Closewlanuserip = new Property(9, String.class, "Closewlanuserip", false, "CLOSEWLANUSERIP");
        public final static Property Closessid = new Property(10, String.class, "Closessid", false, "CLOSESSID");
        public final static Property CloseloggerId = new Property(11, String.class, "CloseloggerId", false, "CLOSELOGGER_ID");
        public final static Property Closedomain = new Property(12, String.class, "Closedomain", false, "CLOSEDOMAIN");
        public final static Property Closeusername = new Property(13, String.class, "Closeusername", false, "CLOSEUSERNAME");
        public final static Property Closewlanacname = new Property(14, String.class, "Closewlanacname", false, "CLOSEWLANACNAME");
        public final static Property Closewlanmac = new Property(15, String.class, "Closewlanmac", false, "CLOSEWLANMAC");
        /**
         * Last ordinal, 16; it maps to statement index 17 and cursor column offset+16.
         */
        public final static Property Closeremove = new Property(16, String.class, "Closeremove", false, "CLOSEREMOVE");
    }

    public WifionlinedbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from the AUTOINCREMENT _id key, all sixteen columns are TEXT without NOT NULL,
        // matching the nullable String fields; their order is the ordinal order.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFIONLINEDB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COOKIE_JSESSIONID\" TEXT," +
                "\"TIME_URL\" TEXT," +
                "\"TIME_CSRFTOKEN_HW\" TEXT," +
                "\"TIME_OP\" TEXT," +
                "\"TIME_OP1\" TEXT," +
                "\"TIME_OP2\" TEXT," +
                "\"CLOSE_URL\" TEXT," +
                "\"CLOSE_ATTRIBUTE_UUID\" TEXT," +
                "\"CLOSEWLANUSERIP\" TEXT," +
                "\"CLOSESSID\" TEXT," +
                "\"CLOSELOGGER_ID\" TEXT," +
                "\"CLOSEDOMAIN\" TEXT," +
                "\"CLOSEUSERNAME\" TEXT," +
                "\"CLOSEWLANACNAME\" TEXT," +
                "\"CLOSEWLANMAC\" TEXT," +
                "\"CLOSEREMOVE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error; an existing table is removed along
        // with its rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFIONLINEDB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Wifionlinedb entity) {
        // Resets all parameters to NULL, so a field skipped for being null is not written with a
        // value bound earlier to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 unbound, so SQLite's AUTOINCREMENT chooses the key; a non-null
        // id is inserted as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String CookieJSESSIONID = entity.getCookieJSESSIONID();
        if (CookieJSESSIONID != null) {
            // Statement indexes count from 1, so ordinal 1 binds at 2; every later field follows
            // the same ordinal-plus-one rule.
            stmt.bindString(2, CookieJSESSIONID);
        }

        String TimeUrl = entity.getTimeUrl();
        if (TimeUrl != null) {
            stmt.bindString(3, TimeUrl);
        }

        String TimeCSRFToken_HW = entity.getTimeCSRFToken_HW();
        if (TimeCSRFToken_HW != null) {
            stmt.bindString(4, TimeCSRFToken_HW);
        }

        String TimeOp = entity.getTimeOp();
        if (TimeOp != null) {
            stmt.bindString(5, TimeOp);
        }

        String TimeOp1 = entity.getTimeOp1();
        if (TimeOp1 != null) {
            stmt.bindString(6, TimeOp1);
        }

        String TimeOp2 = entity.getTimeOp2();
        if (TimeOp2 != null) {
            stmt.bindString(7, TimeOp2);
        }

        String CloseURL = entity.getCloseURL();
        // CloseURL has ordinal 7 and therefore index 8; the ten Close-prefixed fields fill indexes
        // 8 to 17.
        if (CloseURL != null) {
            stmt.bindString(8, CloseURL);
        }

        String CloseATTRIBUTE_UUID = entity.getCloseATTRIBUTE_UUID();
        if (CloseATTRIBUTE_UUID != null) {
            stmt.bindString(9, CloseATTRIBUTE_UUID);
        }

        String Closewlanuserip = entity.getClosewlanuserip();
        if (Closewlanuserip != null) {
            stmt.bindString(10, Closewlanuserip);
        }

        String Closessid = entity.getClosessid();
        if (Closessid != null) {
            stmt.bindString(11, Closessid);
        }

        String CloseloggerId = entity.getCloseloggerId();
        if (CloseloggerId != null) {
            stmt.bindString(12, CloseloggerId);
        }

        String Closedomain = entity.getClosedomain();
        if (Closedomain != null) {
            stmt.bindString(13, Closedomain);
        }

        String Closeusername = entity.getCloseusername();
        if (Closeusername != null) {
            stmt.bindString(14, Closeusername);
        }

        String Closewlanacname = entity.getClosewlanacname();
        if (Closewlanacname != null) {
            stmt.bindString(15, Closewlanacname);
        }

        String Closewlanmac = entity.getClosewlanmac();
        if (Closewlanmac != null) {
            stmt.bindString(16, Closewlanmac);
        }

        String Closeremove = entity.getCloseremove();
        if (Closeremove != null) {
            stmt.bindString(17, Closeremove);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Wifionlinedb entity) {
        // Adapts the platform SQLiteStatement so this path shares the single binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset; isNull is tested first because getLong returns a
        // primitive and could not express NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Wifionlinedb readEntity(Cursor cursor, int offset) {
        // Builds the entity positionally from columns offset through offset+16, with NULL becoming
        // null; with offset 0, TimeUrl, bound at index 3, comes from column 2.
        return new Wifionlinedb(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Wifionlinedb entity, int offset) {
        // Overwrites every field on an existing instance, id included, so a column that is now
        // NULL clears whatever value the object held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCookieJSESSIONID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeCSRFToken_HW(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeOp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeOp1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeOp2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCloseURL(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCloseATTRIBUTE_UUID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClosewlanuserip(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setClosessid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCloseloggerId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setClosedomain(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCloseusername(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setClosewlanacname(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setClosewlanmac(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCloseremove(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(Wifionlinedb entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the row id returned by the insert equals the key;
        // writing it back lets later updates and deletes address the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Wifionlinedb entity) {
        // Accepts null and returns null for it, and also returns null for an entity not yet given
        // an id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Wifionlinedb entity) {
        // Expects a non-null entity; reports whether an id has been set or assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true unconditionally: every field has a setter, which updateKeyAfterInsert and
        // the in-place readEntity need.
        return true;
    }

}
