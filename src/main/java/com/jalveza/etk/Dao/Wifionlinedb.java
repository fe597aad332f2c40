/*
 * Carries one WIFIONLINEDB row as seventeen nullable fields: a Long id, CookieJSESSIONID, five
 * Time-prefixed strings and ten Close-prefixed strings. WifionlinedbDao builds it through the full
 * constructor or fills it through the setters, and reads it back through the getters. Nothing here
 * checks or converts a value, so each string is stored exactly as given and a null becomes SQL
 * NULL in its TEXT column.
 */
package com.jalveza.etk.Dao;

/** Entity mapped to table "WIFIONLINEDB". */
public class Wifionlinedb {

    /**
     * Null on an instance made with the no-argument constructor;
     * WifionlinedbDao.updateKeyAfterInsert writes the database-assigned row id here through setId.
     */
    private Long id;
    private String CookieJSESSIONID;
    private String TimeUrl;
    private String TimeCSRFToken_HW;
    private String TimeOp;
    private String TimeOp1;
    private String TimeOp2;
    private String CloseURL;
    private String CloseATTRIBUTE_UUID;
    private String Closewlanuserip;
    private String Closessid;
    private String CloseloggerId;
    private String Closedomain;
    private String Closeusername;
    private String Closewlanacname;
    private String Closewlanmac;
    private String Closeremove;

    /**
     * Leaves every field null, the state that the DAO's in-place readEntity then overwrites column
     * by column.
     */
    public Wifionlinedb() {
    }

    /**
     * Parameters follow the table's column order: id first, then ordinals 1 to 16 ending at
     * Closeremove, because readEntity passes cursor values positionally. All but id are Strings,
     * so swapping two parameters still compiles yet exchanges those columns.
     */
    public Wifionlinedb(Long id, String CookieJSESSIONID, String TimeUrl, String TimeCSRFToken_HW, String TimeOp, String TimeOp1, String TimeOp2, String CloseURL, String CloseATTRIBUTE_UUID, String Closewlanuserip, String Closessid, String CloseloggerId, String Closedomain, String Closeusername, String Closewlanacname, String Closewlanmac, String Closeremove) {
        this.id = id;
        this.CookieJSESSIONID = CookieJSESSIONID;
        this.TimeUrl = TimeUrl;
        this.TimeCSRFToken_HW = TimeCSRFToken_HW;
        this.TimeOp = TimeOp;
        this.TimeOp1 = TimeOp1;
        this.TimeOp2 = TimeOp2;
        this.CloseURL = CloseURL;
        this.CloseATTRIBUTE_UUID = CloseATTRIBUTE_UUID;
        this.Closewlanuserip = Closewlanuserip;
        this.Closessid = Closessid;
        this.CloseloggerId = CloseloggerId;
        this.Closedomain = Closedomain;
        this.Closeusername = Closeusername;
        this.Closewlanacname = Closewlanacname;
        this.Closewlanmac = Closewlanmac;
        this.Closeremove = Closeremove;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by the DAO after insert; setting an id on a new entity makes bindValues bind it, so
     * the row is inserted with that key instead of one SQLite picks.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getCookieJSESSIONID() {
        return CookieJSESSIONID;
    }

    /**
     * Like every setter here, this accepts null, which bindValues leaves unbound so the column is
     * written as NULL.
     */
    public void setCookieJSESSIONID(String CookieJSESSIONID) {
        this.CookieJSESSIONID = CookieJSESSIONID;
    }

    public String getTimeUrl() {
        return TimeUrl;
    }

    public void setTimeUrl(String TimeUrl) {
        this.TimeUrl = TimeUrl;
    }

    public String getTimeCSRFToken_HW() {
        return TimeCSRFToken_HW;
    }

    public void setTimeCSRFToken_HW(String TimeCSRFToken_HW) {
        this.TimeCSRFToken_HW = TimeCSRFToken_HW;
    }

    public String getTimeOp() {
        return TimeOp;
    }

    public void setTimeOp(String TimeOp) {
        this.TimeOp = TimeOp;
    }

    public String getTimeOp1() {
        return TimeOp1;
    }

    public void setTimeOp1(String TimeOp1) {
        this.TimeOp1 = TimeOp1;
    }

    public String getTimeOp2() {
        return TimeOp2;
    }

    public void setTimeOp2(String TimeOp2) {
        this.TimeOp2 = TimeOp2;
    }

    public String getCloseURL() {
        return CloseURL;
    }

    public void setCloseURL(String CloseURL) {
        this.CloseURL = CloseURL;
    }

    public String getCloseATTRIBUTE_UUID() {
        return CloseATTRIBUTE_UUID;
    }

    public void setCloseATTRIBUTE_UUID(String CloseATTRIBUTE_UUID) {
        this.CloseATTRIBUTE_UUID = CloseATTRIBUTE_UUID;
    }

    public String getClosewlanuserip() {
        return Closewlanuserip;
    }

    public void setClosewlanuserip(String Closewlanuserip) {
        this.Closewlanuserip = Closewlanuserip;
    }

    public String getClosessid() {
        return Closessid;
    }

    public void setClosessid(String Closessid) {
        this.Closessid = Closessid;
    }

    public String getCloseloggerId() {
        return CloseloggerId;
    }

    public void setCloseloggerId(String CloseloggerId) {
        this.CloseloggerId = CloseloggerId;
    }

    public String getClosedomain() {
        return Closedomain;
    }

    public void setClosedomain(String Closedomain) {
        this.Closedomain = Closedomain;
    }

    public String getCloseusername() {
        return Closeusername;
    }

    public void setCloseusername(String Closeusername) {
        this.Closeusername = Closeusername;
    }

    public String getClosewlanacname() {
        return Closewlanacname;
    }

    public void setClosewlanacname(String Closewlanacname) {
        this.Closewlanacname = Closewlanacname;
    }

    public String getClosewlanmac() {
        return Closewlanmac;
    }

    public void setClosewlanmac(String Closewlanmac) {
        this.Closewlanmac = Closewlanmac;
    }

    public String getCloseremove() {
        return Closeremove;
    }

    /**
     * Closeremove is the last column: ordinal 16, bound at statement index 17.
     */
    public void setCloseremove(String Closeremove) {
        this.Closeremove = Closeremove;
    }

}
