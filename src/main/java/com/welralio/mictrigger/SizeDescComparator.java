/*
 * Comparator for MediaItem that puts directories before files and, within each group, orders items
 * by length from largest to smallest.
 */
package com.welralio.mictrigger;

import java.util.Comparator;

public final class SizeDescComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        MediaItem m1 = (MediaItem) o1;
        MediaItem m2 = (MediaItem) o2;
        // A null on either side compares as equal, so nulls are never moved relative to their
        // neighbours by this step.
        if (m1 == null || m2 == null) {
            return 0;
        }
        if ((m1.isDirectory() && m2.isDirectory()) || (!m1.isDirectory() && !m2.isDirectory())) {
            Long len1 = m1.getLength();
            Long len2 = m2.getLength();
            // Swapping the arguments gives descending order: lengths 10 and 30 compare as
            // positive, so the 30-length item comes first.
            return len2.compareTo(len1);
        }
        if (m1.isDirectory() && !m2.isDirectory()) {
            return -1;
        }
        return +1;
    }
}
