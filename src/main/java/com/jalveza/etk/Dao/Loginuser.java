/*
 * Plain data row of the LOGINUSER table, holding a generated id, a user and a password, each
 * copied to its own text column by LoginuserDao.
 */
package com.jalveza.etk.Dao;

/** Entity mapped to table "LOGINUSER". */
public class Loginuser {

    /**
     * Null for a row not yet inserted; set from the SQLite row id after the insert.
     */
    private Long id;
    private String user;
    private String password;

    public Loginuser() {
    }

    public Loginuser(Long id, String user, String password) {
        this.id = id;
        this.user = user;
        this.password = password;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
