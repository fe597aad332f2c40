/*
 * Plain data row of the APSECURES table: a generated numeric id plus a network's ssid and mac,
 * both kept as text.
 */
package com.jalveza.etk.Dao;

/** Entity mapped to table "APSECURES". */
public class Apsecures {

    /**
     * Null until the row is inserted; ApsecuresDao then writes the generated row id here.
     */
    private Long id;
    private String ssid;
    private String mac;

    public Apsecures() {
    }

    public Apsecures(Long id, String ssid, String mac) {
        this.id = id;
        this.ssid = ssid;
        this.mac = mac;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
