/*
 * Carries one WIFIPORTALONLINEDB row: a Long id, nine strings from Usuario to CoockieNauta_lang,
 * the primitive boolean Adsl, and twelve Adsl-prefixed strings. WifiportalonlinedbDao builds it
 * through the 23-argument constructor or fills it through the setters, and reads it back through
 * the getters. No value is checked or converted here: each string is kept as given, null included,
 * and Adsl is the only field that can never be null.
 */
package com.jalveza.etk.Dao;

/** Entity mapped to table "WIFIPORTALONLINEDB". */
public class Wifiportalonlinedb {

    /**
     * Null on an instance made with the no-argument constructor; the DAO writes the
     * database-assigned row id here through setId after an insert.
     */
    private Long id;
    private String Usuario;
    private String Correo;
    /**
     * Saldo, Tiempo and the Expira fields are held as plain text, so this class does no arithmetic
     * or date comparison on them.
     */
    private String Saldo;
    private String Tiempo;
    private String ExpiraSaldo;
    private String ExpiraCuenta;
    private String Password;
    private String CoockieSession;
    private String CoockieNauta_lang;
    /**
     * Primitive, so it defaults to false and cannot be null; the DAO stores it in an INTEGER NOT
     * NULL column as 1 or 0 and reads any nonzero value back as true.
     */
    private boolean Adsl;
    private String AdslFechActivacion;
    private String AdslFechaExpiracion;
    private String AdslUltimoMesPagado;
    private String AdslIdentificadorEnlace;
    private String AdslEstadoEnlace;
    private String AdslVelocidadBajada;
    private String AdslVelocidadSubida;
    private String AdslTelefono;
    private String AdslCuotaMensual;
    private String AdslFechaBloqueo;
    private String AdslFondoCuota;
    private String AdslBono;

    /**
     * Leaves every String null and Adsl false, the starting state that the DAO's in-place
     * readEntity overwrites.
     */
    public Wifiportalonlinedb() {
    }

    /**
     * Parameter order is the column order, with Adsl eleventh at ordinal 10. readEntity calls this
     * positionally, so reordering neighbouring String parameters would still compile yet swap
     * those columns.
     */
    public Wifiportalonlinedb(Long id, String Usuario, String Correo, String Saldo, String Tiempo, String ExpiraSaldo, String ExpiraCuenta, String Password, String CoockieSession, String CoockieNauta_lang, boolean Adsl, String AdslFechActivacion, String AdslFechaExpiracion, String AdslUltimoMesPagado, String AdslIdentificadorEnlace, String AdslEstadoEnlace, String AdslVelocidadBajada, String AdslVelocidadSubida, String AdslTelefono, String AdslCuotaMensual, String AdslFechaBloqueo, String AdslFondoCuota, String AdslBono) {
        this.id = id;
        this.Usuario = Usuario;
        this.Correo = Correo;
        this.Saldo = Saldo;
        this.Tiempo = Tiempo;
        this.ExpiraSaldo = ExpiraSaldo;
        this.ExpiraCuenta = ExpiraCuenta;
        this.Password = Password;
        this.CoockieSession = CoockieSession;
        this.CoockieNauta_lang = CoockieNauta_lang;
        this.Adsl = Adsl;
        this.AdslFechActivacion = AdslFechActivacion;
        this.AdslFechaExpiracion = AdslFechaExpiracion;
        this.AdslUltimoMesPagado = AdslUltimoMesPagado;
        this.AdslIdentificadorEnlace = AdslIdentificadorEnlace;
        this.AdslEstadoEnlace = AdslEstadoEnlace;
        this.AdslVelocidadBajada = AdslVelocidadBajada;
        this.AdslVelocidadSubida = AdslVelocidadSubida;
        this.AdslTelefono = AdslTelefono;
        this.AdslCuotaMensual = AdslCuotaMensual;
        this.AdslFechaBloqueo = AdslFechaBloqueo;
        this.AdslFondoCuota = AdslFondoCuota;
        this.AdslBono = AdslBono;
    }

    /**
     * Returns null until an id is set or assigned; WifiportalonlinedbDao.hasKey relies on exactly
     * that test.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsuario() {
        return Usuario;
    }

    /**
     * Like every String setter here, this accepts null, which is later stored as SQL NULL.
     */
    public void setUsuario(String Usuario) {
        this.Usuario = Usuario;
    }

    public String getCorreo() {
        return Correo;
    }

    public void setCorreo(String Correo) {
        this.Correo = Correo;
    }

    public String getSaldo() {
        return Saldo;
    }

    public void setSaldo(String Saldo) {
        this.Saldo = Saldo;
    }

    public String getTiempo() {
        return Tiempo;
    }

    public void setTiempo(String Tiempo) {
        this.Tiempo = Tiempo;
    }

    public String getExpiraSaldo() {
        return ExpiraSaldo;
    }

    public void setExpiraSaldo(String ExpiraSaldo) {
        this.ExpiraSaldo = ExpiraSaldo;
    }

    public String getExpiraCuenta() {
        return ExpiraCuenta;
    }

    public void setExpiraCuenta(String ExpiraCuenta) {
        this.ExpiraCuenta = ExpiraCuenta;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getCoockieSession() {
        return CoockieSession;
    }

    public void setCoockieSession(String CoockieSession) {
        this.CoockieSession = CoockieSession;
    }

    public String getCoockieNauta_lang() {
        return CoockieNauta_lang;
    }

    public void setCoockieNauta_lang(String CoockieNauta_lang) {
        this.CoockieNauta_lang = CoockieNauta_lang;
    }

    /**
     * Named getAdsl rather than isAdsl; WifiportalonlinedbDao.bindValues calls it by this name and
     * turns true into 1 and false into 0.
     */
    public boolean getAdsl() {
        return Adsl;
    }

    /**
     * Takes a primitive, so a caller passing a null Boolean fails on unboxing before this body
     * runs.
     */
    public void setAdsl(boolean Adsl) {
        this.Adsl = Adsl;
    }

    public String getAdslFechActivacion() {
        return AdslFechActivacion;
    }

    public void setAdslFechActivacion(String AdslFechActivacion) {
        this.AdslFechActivacion = AdslFechActivacion;
    }

    public String getAdslFechaExpiracion() {
        return AdslFechaExpiracion;
    }

    public void setAdslFechaExpiracion(String AdslFechaExpiracion) {
        this.AdslFechaExpiracion = AdslFechaExpiracion;
    }

    public String getAdslUltimoMesPagado() {
        return AdslUltimoMesPagado;
    }

    public void setAdslUltimoMesPagado(String AdslUltimoMesPagado) {
        this.AdslUltimoMesPagado = AdslUltimoMesPagado;
    }

    public String getAdslIdentificadorEnlace() {
        return AdslIdentificadorEnlace;
    }

    public void setAdslIdentificadorEnlace(String AdslIdentificadorEnlace) {
        this.AdslIdentificadorEnlace = AdslIdentificadorEnlace;
    }

    public String getAdslEstadoEnlace() {
        return AdslEstadoEnlace;
    }

    public void setAdslEstadoEnlace(String AdslEstadoEnlace) {
        this.AdslEstadoEnlace = AdslEstadoEnlace;
    }

    public String getAdslVelocidadBajada() {
        return AdslVelocidadBajada;
    }

    public void setAdslVelocidadBajada(String AdslVelocidadBajada) {
        this.AdslVelocidadBajada = AdslVelocidadBajada;
    }

    public String getAdslVelocidadSubida() {
        return AdslVelocidadSubida;
    }

    public void setAdslVelocidadSubida(String AdslVelocidadSubida) {
        this.AdslVelocidadSubida = AdslVelocidadSubida;
    }

    public String getAdslTelefono() {
        return AdslTelefono;
    }

    public void setAdslTelefono(String AdslTelefono) {
        this.AdslTelefono = AdslTelefono;
    }

    public String getAdslCuotaMensual() {
        return AdslCuotaMensual;
    }

    public void setAdslCuotaMensual(String AdslCuotaMensual) {
        this.AdslCuotaMensual = AdslCuotaMensual;
    }

    public String getAdslFechaBloqueo() {
        return AdslFechaBloqueo;
    }

    public void setAdslFechaBloqueo(String AdslFechaBloqueo) {
        this.AdslFechaBloqueo = AdslFechaBloqueo;
    }

    public String getAdslFondoCuota() {
        return AdslFondoCuota;
    }

    public void setAdslFondoCuota(String AdslFondoCuota) {
        this.AdslFondoCuota = AdslFondoCuota;
    }

    public String getAdslBono() {
        return AdslBono;
    }

    /**
     * AdslBono is the last column: ordinal 22, statement index 23.
     */
    public void setAdslBono(String AdslBono) {
        this.AdslBono = AdslBono;
    }

}
