/*
 * Bundles what the account page yields into one value: all five fields are set once in the
 * constructor and are only read afterwards. Passing it as an Intent extra requires every part to
 * be Serializable, which is why TraceEntry implements it too.
 */
package com.jalveza.etk.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Account page of the Wi-Fi captive portal: the user, the three values of its session table
 * (account, credit, expiry) and its last sessions. Passed to WifiNautaUserInfo as an Intent extra.
 */
public class ServerConfig implements Serializable {

    private final String user;
    private final String account;
    private final String credit;
    private final String expiry;
    /**
     * Kept as the list passed in; that list's own class must be serializable for the extra to
     * work.
     */
    private final List<TraceEntry> items;

    public ServerConfig(String user, String account, String credit, String expiry, List<TraceEntry> items) {
        this.user = user;
        this.account = account;
        this.credit = credit;
        this.expiry = expiry;
        this.items = items;
    }

    public String getUser() {
        return user;
    }

    public String getAccount() {
        return account;
    }

    public String getCredit() {
        return credit;
    }

    public String getExpiry() {
        return expiry;
    }

    public List<TraceEntry> getItems() {
        return items;
    }
}
