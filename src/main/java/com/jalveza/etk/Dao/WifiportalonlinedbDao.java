/*
 * Translates Wifiportalonlinedb objects to and from WIFIPORTALONLINEDB rows for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, loads and updates entities. Properties
 * assigns ordinals 0 to 22. createTable lists columns in that order, bindValues binds ordinal n at
 * statement index n+1, and both readEntity overloads read ordinal n from cursor column offset+n,
 * so a column added or moved must change all four together. Twenty-one fields are nullable text,
 * bound only when non-null, and the id is left unbound while null so SQLite chooses it. The
 * boolean Adsl is the one column always bound and declared NOT NULL, stored as 1 or 0.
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

/** DAO for table "WIFIPORTALONLINEDB". */
public class WifiportalonlinedbDao extends AbstractDao<Wifiportalonlinedb, Long> {

    /**
     * The SQL in createTable and dropTable writes the name out itself, so a rename has to touch
     * all three places.
     */
    public static final String TABLENAME = "WIFIPORTALONLINEDB";

    /** Properties of entity Wifiportalonlinedb. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is a key, and it maps to _id rather than to an upper-cased name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Usuario = new Property(1, String.class, "Usuario", false, "USUARIO");
        public final static Property Correo = new Property(2, String.class, "Correo", false, "CORREO");
        public final static Property Saldo = new Property(3, String.class, "Saldo", false, "SALDO");
        public final static Property Tiempo = new Property(4, String.class, "Tiempo", false, "TIEMPO");
        /**
         * Other columns are the property names upper-cased, with an underscore wherever a
         * lower-case letter meets a capital, so ExpiraSaldo becomes EXPIRA_SALDO and
         * CoockieNauta_lang becomes COOCKIE_NAUTA_LANG.
         */
        public final static Property ExpiraSaldo = new Property(5, String.class, "ExpiraSaldo", false, "EXPIRA_SALDO");
        public final static Property ExpiraCuenta = new Property(6, String.class, "ExpiraCuenta", false, "EXPIRA_CUENTA");
        public final static Property Password = new Property(7, String.class, "Password", false, "PASSWORD");
        public final static Property CoockieSession = new Property(8, String.class, "CoockieSession", false, "COOCKIE_SESSION");
        public final static Property CoockieNauta_lang = new Property(9, String.class, "CoockieNauta_lang", false, "COOCKIE_NAUTA_LANG");
        /**
         * Uses boolean.class, not Boolean.class, matching the primitive field; this is the one
         * property whose column is INTEGER rather than TEXT.
         */
        public final static Property Adsl = new Property(10, boolean.class, "Adsl", false, "ADSL");
        /**
         * The same naming rule turns AdslFechActivacion into ADSL_FECH_ACTIVACION, keeping its
         * spelling.
         */
        public final static Property AdslFechActivacion = new Property(11, String.class, "AdslFechActivacion", false, "ADSL_FECH_ACTIVACION");
        public final static Property AdslFechaExpiracion = new Property(12, String.class, "AdslFechaExpiracion", false, "ADSL_FECHA_EXPIRACION");
        public final static Property AdslUltimoMesPagado = new Property(13, String.class, "AdslUltimoMesPagado", false, "ADSL_ULTIMO_MES_PAGADO");
        public final static Property AdslIdentificadorEnlace = new Property(14, String.class, "AdslIdentificadorEnlace", false, "ADSL_IDENTIFICADOR_ENLACE");
        public final static Property AdslEstadoEnlace = new Property(15, String.class, "AdslEstadoEnlace", false, "ADSL_ESTADO_ENLACE");
        public final static Property AdslVelocidadBajada = new Property(16, String.class, "AdslVelocidadBajada", false, "ADSL_VELOCIDAD_BAJADA");
        public final static Property AdslVelocidadSubida = new Property(17, String.class, "AdslVelocidadSubida", false, "ADSL_VELOCIDAD_SUBIDA");
        public final static Property AdslTelefono = new Property(18, String.class, "AdslTelefono", false, "ADSL_TELEFONO");
        public final static Property AdslCuotaMensual = new Property(19, String.class, "AdslCuotaMensual", false, "ADSL_CUOTA_MENSUAL");
        public final static Property AdslFechaBloqueo = new Property(20, String.class, "AdslFechaBloqueo", false, "ADSL_FECHA_BLOQUEO");
        public final static Property AdslFondoCuota = new Property(21, String.class, "AdslFondoCuota", false, "ADSL_FONDO_CUOTA");
        /**
         * Last ordinal, 22: statement index 23 and cursor column offset+22.
         */
        public final static Property AdslBono = new Property(22, String.class, "AdslBono", false, "ADSL_BONO");
    }

    public WifiportalonlinedbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept and the statement does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ADSL is the only NOT NULL column, so every insert must supply it, which bindValues
        // always does; the other twenty-one columns are plain nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFIPORTALONLINEDB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USUARIO\" TEXT," +
                "\"CORREO\" TEXT," +
                "\"SALDO\" TEXT," +
                "\"TIEMPO\" TEXT," +
                "\"EXPIRA_SALDO\" TEXT," +
                "\"EXPIRA_CUENTA\" TEXT," +
                "\"PASSWORD\" TEXT," +
                "\"COOCKIE_SESSION\" TEXT," +
                "\"COOCKIE_NAUTA_LANG\" TEXT," +
                "\"ADSL\" INTEGER NOT NULL," +
                "\"ADSL_FECH_ACTIVACION\" TEXT," +
                "\"ADSL_FECHA_EXPIRACION\" TEXT," +
                "\"ADSL_ULTIMO_MES_PAGADO\" TEXT," +
                "\"ADSL_IDENTIFICADOR_ENLACE\" TEXT," +
                "\"ADSL_ESTADO_ENLACE\" TEXT," +
                "\"ADSL_VELOCIDAD_BAJADA\" TEXT," +
                "\"ADSL_VELOCIDAD_SUBIDA\" TEXT," +
                "\"ADSL_TELEFONO\" TEXT," +
                "\"ADSL_CUOTA_MENSUAL\" TEXT," +
                "\"ADSL_FECHA_BLOQUEO\" TEXT," +
                "\"ADSL_FONDO_CUOTA\" TEXT," +
                "\"ADSL_BONO\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error; an existing one is removed with all
        // its rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFIPORTALONLINEDB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Wifiportalonlinedb entity) {
        // Resets all parameters to NULL, so a null field skipped below is not written with a value
        // left from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id binds nothing at index 1, so SQLite's AUTOINCREMENT supplies the key; a set id
        // is inserted as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String Usuario = entity.getUsuario();
        // Each field binds at its ordinal plus one; Usuario, ordinal 1, goes to index 2.
        if (Usuario != null) {
            stmt.bindString(2, Usuario);
        }

        String Correo = entity.getCorreo();
        if (Correo != null) {
            stmt.bindString(3, Correo);
        }

        String Saldo = entity.getSaldo();
        if (Saldo != null) {
            stmt.bindString(4, Saldo);
        }

        String Tiempo = entity.getTiempo();
        if (Tiempo != null) {
            stmt.bindString(5, Tiempo);
        }

        String ExpiraSaldo = entity.getExpiraSaldo();
        if (ExpiraSaldo != null) {
            stmt.bindString(6, ExpiraSaldo);
        }

        String ExpiraCuenta = entity.getExpiraCuenta();
        if (ExpiraCuenta != null) {
            stmt.bindString(7, ExpiraCuenta);
        }

        String Password = entity.getPassword();
        if (Password != null) {
            stmt.bindString(8, Password);
        }

        String CoockieSession = entity.getCoockieSession();
        if (CoockieSession != null) {
            stmt.bindString(9, CoockieSession);
        }

        String CoockieNauta_lang = entity.getCoockieNauta_lang();
        // CoockieNauta_lang, ordinal 9, is the last text field before the boolean and binds at
        // index 10.
        if (CoockieNauta_lang != null) {
            stmt.bindString(10, CoockieNauta_lang);
        }
        // Adsl is primitive and so never null; it is bound unconditionally, true as 1 and false as
        // 0, which keeps the NOT NULL column satisfied.
        stmt.bindLong(11, entity.getAdsl() ? 1L: 0L);

        String AdslFechActivacion = entity.getAdslFechActivacion();
        // From here the indexes continue past the boolean: AdslFechActivacion, ordinal 11, binds
        // at 12.
        if (AdslFechActivacion != null) {
            stmt.bindString(12, AdslFechActivacion);
        }

        String AdslFechaExpiracion = entity.getAdslFechaExpiracion();
        if (AdslFechaExpiracion != null) {
            stmt.bindString(13, AdslFechaExpiracion);
        }

        String AdslUltimoMesPagado = entity.getAdslUltimoMesPagado();
        if (AdslUltimoMesPagado != null) {
            stmt.bindString(14, AdslUltimoMesPagado);
        }

        String AdslIdentificadorEnlace = entity.getAdslIdentificadorEnlace();
        if (AdslIdentificadorEnlace != null) {
            stmt.bindString(15, AdslIdentificadorEnlace);
        }

        String AdslEstadoEnlace = entity.getAdslEstadoEnlace();
        if (AdslEstadoEnlace != null) {
            stmt.bindString(16, AdslEstadoEnlace);
        }

        String AdslVelocidadBajada = entity.getAdslVelocidadBajada();
        if (AdslVelocidadBajada != null) {
            stmt.bindString(17, AdslVelocidadBajada);
        }

        String AdslVelocidadSubida = entity.getAdslVelocidadSubida();
        if (AdslVelocidadSubida != null) {
            stmt.bindString(18, AdslVelocidadSubida);
        }

        String AdslTelefono = entity.getAdslTelefono();
        if (AdslTelefono != null) {
            stmt.bindString(19, AdslTelefono);
        }

        String AdslCuotaMensual = entity.getAdslCuotaMensual();
        if (AdslCuotaMensual != null) {
            stmt.bindString(20, AdslCuotaMensual);
        }

        String AdslFechaBloqueo = entity.getAdslFechaBloqueo();
        if (AdslFechaBloqueo != null) {
            stmt.bindString(21, AdslFechaBloqueo);
        }

        String AdslFondoCuota = entity.getAdslFondoCuota();
        if (AdslFondoCuota != null) {
            stmt.bindString(22, AdslFondoCuota);
        }

        String AdslBono = entity.getAdslBono();
        if (AdslBono != null) {
            // AdslBono ends the statement at index 23, matching the 23 columns of createTable.
            stmt.bindString(23, AdslBono);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Wifiportalonlinedb entity) {
        // Adapts the platform SQLiteStatement so both overloads share the binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset, checking isNull first because getLong returns a
        // primitive that could not represent NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Wifiportalonlinedb readEntity(Cursor cursor, int offset) {
        // Passes columns offset through offset+22 positionally to the constructor, with NULL text
        // becoming null. The eleventh argument is getShort(offset + 10) != 0, so with offset 0 a
        // stored 1 in column 10 yields true.
        return new Wifiportalonlinedb(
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
            cursor.getShort(offset + 10) != 0,
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Wifiportalonlinedb entity, int offset) {
        // Overwrites every field on an existing instance, id included, so a column that is now
        // NULL clears the value the object held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsuario(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCorreo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSaldo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTiempo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExpiraSaldo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExpiraCuenta(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCoockieSession(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCoockieNauta_lang(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No isNull check is made for this NOT NULL column; any nonzero value, such as 1 or 2,
        // counts as true, and only 0 gives false.
        entity.setAdsl(cursor.getShort(offset + 10) != 0);
        entity.setAdslFechActivacion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAdslFechaExpiracion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAdslUltimoMesPagado(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAdslIdentificadorEnlace(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAdslEstadoEnlace(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAdslVelocidadBajada(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAdslVelocidadSubida(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAdslTelefono(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAdslCuotaMensual(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAdslFechaBloqueo(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAdslFondoCuota(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAdslBono(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected final Long updateKeyAfterInsert(Wifiportalonlinedb entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, the returned row id is the key itself; storing it lets
        // later updates and deletes address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Wifiportalonlinedb entity) {
        // A null entity and an entity without an id both yield null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Wifiportalonlinedb entity) {
        // Expects a non-null entity; returns true once an id has been set or assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, since every field has a setter, which updateKeyAfterInsert and the in-place
        // readEntity depend on.
        return true;
    }

}
