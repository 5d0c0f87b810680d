/*
 * Subclasses map a number to one of the four QUANTITY codes, and getString uses that code to pick
 * the matching text from a Plurals set.
 */
package com.draririx.talkingclock.audio.language.plurals;

/**
 * Picks the plural category of a number.
 */
public abstract class PluralRules {
    public static final int QUANTITY_OTHER = 0;
    public static final int QUANTITY_ONE = 1;
    public static final int QUANTITY_FEW = 2;
    public static final int QUANTITY_MANY = 3;

    public abstract int quantityForNumber(int n);

    public String getString(Plurals plurals, int number) {
        return plurals.getStringForQuantity(quantityForNumber(number));
    }
}
