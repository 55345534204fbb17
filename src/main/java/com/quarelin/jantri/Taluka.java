/*
 * Holds one taluka name, which toString returns for list rows.
 */
package com.quarelin.jantri;

public class Taluka {
    private String taluka;

    public Taluka(String taluka) {
        this.taluka = taluka;
    }

    @Override
    public String toString() {
        return taluka;
    }
}
