package com.torvotia.radyo.cache;

import com.torvotia.radyo.models.Station;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StationComparators {

    /**
     * Arguments go into compareInts swapped, so stations with more hits sort first.
     */
    public static Comparator<Station> hitsComparator = new Comparator<Station>() {
        @Override
        public int compare(Station station, Station station2) {
            return compareByHits(station, station2);
        }

        public int compareByHits(Station station, Station station2) {
            return compareInts((int) station2.getHits(), (int) station.getHits());
        }
    };
    public static Comparator<Station> nameComparator = new Comparator<Station>() {
        @Override
        public int compare(Station station, Station station2) {
            return compareByTurkishName(station, station2);
        }

        public int compareByTurkishName(Station station, Station station2) {
            // A new Turkish collator is built on every comparison. PRIMARY strength ignores case
            // and accent differences and orders by base letters under Turkish rules.
            Collator turkish = Collator.getInstance(new Locale("tr"));
            turkish.setStrength(Collator.PRIMARY);
            return turkish.compare(station.getName(), station2.getName());
        }
    };
    public static Comparator<Station> nameDescComparator = new Comparator<Station>() {
        @Override
        public int compare(Station station, Station station2) {
            return compareByNameDesc(station, station2);
        }

        // Plain String order, reversed: it is case-sensitive and goes by UTF-16 code unit, not
        // Turkish collation.
        public int compareByNameDesc(Station station, Station station2) {
            return station2.getName().compareTo(station.getName());
        }
    };

    /**
     * Returns -1, 0 or 1 by comparing rather than subtracting, so large hit counts cannot
     * overflow.
     */
    private static int compareInts(int i, int i2) {
        if (i < i2) {
            return -1;
        } else {
            return i == i2 ? 0 : 1;
        }
    }
}
