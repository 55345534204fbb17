/*
 * Holds one district name, which toString returns so list rows can show it.
 */
package com.quarelin.jantri;

public class District {
    private String district;

    public District(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        return district;
    }
}
