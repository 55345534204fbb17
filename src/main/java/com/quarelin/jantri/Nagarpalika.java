/*
 * Wraps one nagarpalika name; getNagarpalika and toString both return it, and toString gives list
 * rows their text.
 */
package com.quarelin.jantri;

public class Nagarpalika {
    private String nagarpalika;

    public Nagarpalika(String nagarpalika) {
        this.nagarpalika = nagarpalika;
    }

    public String getNagarpalika() {
        return nagarpalika;
    }

    @Override
    public String toString() {
        return nagarpalika;
    }
}
