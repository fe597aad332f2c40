/*
 * Plain data row of the RADIOBASES table: a generated id, the integers cid, lac and type, a date
 * and a usage time in milliseconds.
 */
package com.jalveza.etk.Dao;

import java.util.Date;

/** Entity mapped to table "RADIOBASES". */
public class Radiobases {

    private Long id;
    /**
     * The boxed fields cid, lac and type may be null, matching nullable INTEGER columns.
     */
    private Integer cid;
    private Integer lac;
    private Integer type;
    /**
     * RadiobasesDao stores this as epoch milliseconds from getTime(), so a time zone change does
     * not alter a saved date.
     */
    private Date date;
    /**
     * A primitive long is never null and starts at 0, which matches its NOT NULL column.
     */
    private long timeInMillisecondsUso;

    public Radiobases() {
    }

    public Radiobases(Long id, Integer cid, Integer lac, Integer type, Date date, long timeInMillisecondsUso) {
        this.id = id;
        this.cid = cid;
        this.lac = lac;
        this.type = type;
        this.date = date;
        this.timeInMillisecondsUso = timeInMillisecondsUso;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getTimeInMillisecondsUso() {
        return timeInMillisecondsUso;
    }

    public void setTimeInMillisecondsUso(long timeInMillisecondsUso) {
        this.timeInMillisecondsUso = timeInMillisecondsUso;
    }

}
