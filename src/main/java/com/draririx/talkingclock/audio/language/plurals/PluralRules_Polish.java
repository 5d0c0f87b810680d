/*
 * Plural rule with three forms, and a factory that supplies one string for each.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_Polish extends PluralRules {
    public static final PluralRules_Polish pluralRules_Polish = new PluralRules_Polish();

    @Override
    public int quantityForNumber(int n) {
        int rem100 = n % 100;
        int rem10 = n % 10;
        // ONE means exactly 1, so 21 is OTHER; 22 is FEW but 12 is OTHER because 12 to 14 are
        // excluded; 0 and 5 are OTHER.
        return n == 1 ? QUANTITY_ONE : rem10 >= 2 && rem10 <= 4 && (rem100 < 12 || rem100 > 14) ? QUANTITY_FEW : QUANTITY_OTHER;
    }

    public static Plurals createPlurals(String one, String few, String other){
        Plurals plurals = new Plurals(pluralRules_Polish);
        plurals.addRule(QUANTITY_ONE, one);
        plurals.addRule(QUANTITY_FEW, few);
        plurals.addRule(QUANTITY_OTHER, other);
        return plurals;
    }
}
