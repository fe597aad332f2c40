/*
 * Holds one USERSENDAUTO row as a nullable Long id and a user string, which UsersendautoDao maps
 * to the _id and USER columns.
 */
package com.jalveza.etk.Dao;

/** Entity mapped to table "USERSENDAUTO". */
public class Usersendauto {

    private Long id;
    private String user;

    /**
     * Leaves both fields null; the DAO's in-place readEntity can fill such an instance, and a null
     * id lets the database choose the key on insert.
     */
    public Usersendauto() {
    }

    public Usersendauto(Long id, String user) {
        this.id = id;
        this.user = user;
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

}
