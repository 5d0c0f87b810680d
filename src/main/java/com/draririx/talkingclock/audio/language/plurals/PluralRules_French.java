/*
 * Plural rule that counts 0 and 1 as singular and everything else as other, with a factory for
 * two-form Plurals.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_French extends PluralRules {
    public static final PluralRules_French pluralRules_French = new PluralRules_French();

    @Override
    public int quantityForNumber(int n) {
        // A negative n fails the lower bound and gets OTHER.
        return n >= 0 && n < 2 ? QUANTITY_ONE : QUANTITY_OTHER;
    }

    public static Plurals createPlurals(String one, String other) {
        Plurals plurals = new Plurals(pluralRules_French);
        plurals.addRule(QUANTITY_ONE, one);
        plurals.addRule(QUANTITY_OTHER, other);
        return plurals;
    }
}
