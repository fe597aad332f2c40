/*
 * Supplies the donation recipient through one static accessor, with no state of its own.
 */
package com.jalveza.etk.Servicios.Datos;

/**
 * The donation recipient, which the code's author keeps out of the source. It is not written out
 * here: the donation screen opens with its number field empty, for the user to fill in.
 */
public class SecretStore {

    public static String getToken() {
        return "";
    }
}
