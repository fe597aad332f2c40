/*
 * Subtracts oldMs from newMs and boxes the difference as a Long; for example, 5000 and 2000 give
 * 3000.
 */
package com.jalveza.etk.Dao;

public class RadiobasesDaoTool {

    /**
     * Time spent on a cell: from when it was first seen (oldMs) until the switch to the next cell
     * (newMs), in milliseconds.
     */
    public static Long CalcularTimeUtilizacion(long newMs, long oldMs) {
        return newMs - oldMs;
    }
}
