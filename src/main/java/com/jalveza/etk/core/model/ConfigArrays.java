/*
 * Carries the portal's usage form between steps. The month names, their post values and the csrf
 * token are fixed at construction, while the three per-month detail arrays start as null and are
 * filled in by their setters as each month is fetched. Every field is a String or a String array,
 * so the whole object serializes.
 */
package com.jalveza.etk.core.model;

import java.io.Serializable;

/**
 * The usage form of the user portal: the names of the three months it offers, the values to post
 * for each, the form's csrf token, and each month's figures once they are fetched.
 */
public class ConfigArrays implements Serializable {

    private final String[] monthNames;
    private final String[] monthIds;
    private final String csrf;
    /**
     * Null until its setter is called, so readers must handle a month that has not been fetched
     * yet; the same holds for the second and third arrays.
     */
    private String[] firstMonthDetails;
    private String[] secondMonthDetails;
    private String[] thirdMonthDetails;

    public ConfigArrays(String[] monthNames, String[] monthIds, String csrf) {
        this.monthNames = monthNames;
        this.monthIds = monthIds;
        this.csrf = csrf;
    }

    public String[] getMonthNames() {
        return monthNames;
    }

    public String[] getMonthIds() {
        return monthIds;
    }

    public String getCsrf() {
        return csrf;
    }

    public String[] getFirstMonthDetails() {
        return firstMonthDetails;
    }

    public void setFirstMonthDetails(String[] firstMonthDetails) {
        this.firstMonthDetails = firstMonthDetails;
    }

    public String[] getSecondMonthDetails() {
        return secondMonthDetails;
    }

    public void setSecondMonthDetails(String[] secondMonthDetails) {
        this.secondMonthDetails = secondMonthDetails;
    }

    public String[] getThirdMonthDetails() {
        return thirdMonthDetails;
    }

    public void setThirdMonthDetails(String[] thirdMonthDetails) {
        this.thirdMonthDetails = thirdMonthDetails;
    }
}
