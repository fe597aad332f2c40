/*
 * Immutable record of one session row, holding its three values as unparsed text, and Serializable
 * so a ServerConfig holding a list of them can go in an Intent extra.
 */
package com.jalveza.etk.core.model;

import java.io.Serializable;

/** One past session of the Wi-Fi account: when it started, when it ended and how long it took. */
public class TraceEntry implements Serializable {

    private final String start;
    private final String end;
    private final String duration;

    public TraceEntry(String start, String end, String duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDuration() {
        return duration;
    }
}
