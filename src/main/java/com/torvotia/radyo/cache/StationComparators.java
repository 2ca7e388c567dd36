/*
 * Supplies three shared comparators for sorting Station lists: by hit count from most to fewest,
 * by name under Turkish collation, and by name in reverse code-point order. Each comparator's
 * compare method hands off to a helper on the same anonymous class.
 */
package com.torvotia.radyo.cache;

import com.torvotia.radyo.models.Station;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StationComparators {

    public static Comparator<Station> hitsComparator = new Comparator<Station>() {
        @Override
        public int compare(Station first, Station second) {
            return compareByHits(first, second);
        }

        public int compareByHits(Station first, Station second) {
            // The arguments are swapped so larger hit counts sort first; for example, hits of 50
            // and 10 give compareInts(10, 50) = -1, which puts the 50 first.
            return compareInts((int) second.getHits(), (int) first.getHits());
        }
    };
    public static Comparator<Station> nameComparator = new Comparator<Station>() {
        @Override
        public int compare(Station first, Station second) {
            return compareByTurkishName(first, second);
        }

        public int compareByTurkishName(Station first, Station second) {
            // A new collator is built for each comparison; PRIMARY strength makes names that
            // differ only in letter case compare equal.
            Collator turkish = Collator.getInstance(new Locale("tr"));
            turkish.setStrength(Collator.PRIMARY);
            return turkish.compare(first.getName(), second.getName());
        }
    };
    public static Comparator<Station> nameDescComparator = new Comparator<Station>() {
        @Override
        public int compare(Station first, Station second) {
            return compareByNameDesc(first, second);
        }

        public int compareByNameDesc(Station first, Station second) {
            // Plain String.compareTo with swapped arguments gives case-sensitive reverse
            // code-point order, not the Turkish collation used by nameComparator.
            return second.getName().compareTo(first.getName());
        }
    };

    private static int compareInts(int x, int y) {
        if (x < y) {
            return -1;
        } else {
            return x == y ? 0 : 1;
        }
    }
}
