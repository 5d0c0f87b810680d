/*
 * Maps quantity categories to word forms and carries the rules that choose a number's category.
 */
package com.draririx.talkingclock.audio.language.plurals;

import android.util.SparseArray;

public class Plurals {
    private final SparseArray<String> pluralsMap = new SparseArray<String>();

    private final PluralRules pluralRules;

    public Plurals(PluralRules pluralRules) {
        this.pluralRules = pluralRules;
    }

    public PluralRules getPluralRules() {
        return pluralRules;
    }

    public void addRule(int quantity, String str) {
        // Adding the same quantity again replaces the earlier string.
        pluralsMap.put(quantity, str);
    }

    public String getStringForQuantity(int quantity) {
        // Returns null when no string was added for that quantity.
        return pluralsMap.get(quantity);
    }
}
