/*
 * Plural rule where only exactly 1 is singular, so 0, 21 and negatives get OTHER; createPlurals
 * binds two forms to a single shared private instance.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_One extends PluralRules {
    private static final PluralRules_One pluralRules_One = new PluralRules_One();

    @Override
    public int quantityForNumber(int n) {
        return n == 1 ? QUANTITY_ONE : QUANTITY_OTHER;
    }

    public static Plurals createPlurals(String one, String other) {
        Plurals plurals = new Plurals(pluralRules_One);
        plurals.addRule(QUANTITY_ONE, one);
        plurals.addRule(QUANTITY_OTHER, other);
        return plurals;
    }
}
