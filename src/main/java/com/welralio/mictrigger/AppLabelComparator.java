/*
 * Compares two (key, label) pairs by their label with the given Collator, so sortByLabel orders
 * keys in locale order.
 */
package com.welralio.mictrigger;

import android.icu.text.Collator;
import android.util.Pair;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
    public final Collator collator;
    public AppLabelComparator(Collator collator) { this.collator=collator; }
    @Override public final int compare(Object obj1, Object obj2) {
        Pair<String,String> p1=(Pair<String,String>) obj1;
        Pair<String,String> p2=(Pair<String,String>) obj2;
        // Only the second element takes part, so pairs with equal labels compare as equal whatever
        // their keys.
        return collator.compare(p1.second,p2.second);
    }
}
