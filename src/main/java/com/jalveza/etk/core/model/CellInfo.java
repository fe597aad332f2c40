/*
 * Immutable value for one cell row: the constructor sets every field and only getters follow, so a
 * CellInfo never changes after it is built. The cell id and LAC are kept as text.
 */
package com.jalveza.etk.core.model;

/** A cell shown by RadiobasesCercanas: its id, its LAC, its signal in dBm and whether it is the current one. */
public class CellInfo {

    private final String cellId;
    private final String lac;
    private final int signal;
    private final boolean current;

    public CellInfo(String cellId, String lac, int signal, boolean current) {
        this.cellId = cellId;
        this.lac = lac;
        this.signal = signal;
        this.current = current;
    }

    public String getCellId() {
        return cellId;
    }

    public String getLac() {
        return lac;
    }

    public int getSignal() {
        return signal;
    }
}
