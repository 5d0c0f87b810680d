/*
 * Plural rule with one form: every number, including zero and negatives, maps to OTHER, so
 * createPlurals needs only that string.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_None extends PluralRules {
    public static final PluralRules_None pluralRules_None = new PluralRules_None();

    @Override
    public int quantityForNumber(int n) {
        return QUANTITY_OTHER;
    }

    public static Plurals createPlurals(String other){
        Plurals plurals = new Plurals(pluralRules_None);
        plurals.addRule(QUANTITY_OTHER, other);
        return plurals;
    }
}
