// Stand-in for lamudi phonefield's Country (not served by a registry): a country's dial code and phone number length.
package com.lamudi.phonefield;

public class Country {
    /** The countries the phone field offers, in the order of their names. */
    static final Country[] ALL = {
            new Country("FR", 33, "0", 9, 9),
            new Country("DE", 49, "0", 6, 11),
            new Country("IL", 972, "0", 8, 9),
            new Country("RU", 7, "8", 10, 10),
            new Country("GB", 44, "0", 9, 10),
            new Country("US", 1, "1", 10, 10),
    };

    final String iso;
    private final int dialCode;
    /** The digit dialled before a national number inside the country. */
    final String trunkPrefix;
    /** Length range of the number without dial code or trunk prefix. */
    final int minDigits, maxDigits;

    Country(String iso, int dialCode, String trunkPrefix, int minDigits, int maxDigits) {
        this.iso = iso;
        this.dialCode = dialCode;
        this.trunkPrefix = trunkPrefix;
        this.minDigits = minDigits;
        this.maxDigits = maxDigits;
    }

    public int getDialCode() {
        return dialCode;
    }

    /** What the country spinner shows. */
    @Override
    public String toString() {
        return iso + " +" + dialCode;
    }
}
