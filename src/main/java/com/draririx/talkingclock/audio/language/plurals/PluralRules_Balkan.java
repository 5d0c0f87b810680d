/*
 * Picks plural categories from the last digit and the last two digits, using one shared rules
 * instance and a factory for four-form Plurals.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_Balkan extends PluralRules {
    public static final PluralRules_Balkan pluralRules_Balkan = new PluralRules_Balkan();

    @Override
    public int quantityForNumber(int n) {
        int rem100 = n % 100;
        int rem10 = n % 10;
        // Trace: 21 gives ONE, 23 gives FEW, and 11 and 12 give MANY because 11 to 14 are left out
        // of ONE and FEW. Only negative n, whose remainders are negative in Java, reaches OTHER.
        return rem10 == 1 && rem100 != 11 ? QUANTITY_ONE : (rem10 >= 2 && rem10 <= 4) && (rem100 < 12 || rem100 > 14) ? QUANTITY_FEW : rem10 == 0 || (rem10 >= 5 && rem10 <= 9) || rem100 >= 11 && rem100 <= 14 ? QUANTITY_MANY : QUANTITY_OTHER;
    }

    public static Plurals createPlurals(String one, String few, String many, String other){
        Plurals plurals = new Plurals(pluralRules_Balkan);
        plurals.addRule(QUANTITY_ONE, one);
        plurals.addRule(QUANTITY_FEW, few);
        plurals.addRule(QUANTITY_MANY, many);
        plurals.addRule(QUANTITY_OTHER, other);
        return plurals;
    }
}
