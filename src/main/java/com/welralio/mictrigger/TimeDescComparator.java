/*
 * Comparator for MediaItem that puts directories before files and orders each group by
 * last-modified time, newest first.
 */
package com.welralio.mictrigger;

import java.util.Comparator;

public final class TimeDescComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        MediaItem m1 = (MediaItem) o1;
        MediaItem m2 = (MediaItem) o2;
        // A null on either side compares as equal to anything.
        if (m1 == null || m2 == null) {
            return 0;
        }
        if ((m1.isDirectory() && m2.isDirectory()) || (!m1.isDirectory() && !m2.isDirectory())) {
            Long modified1 = m1.getLastModified();
            Long modified2 = m2.getLastModified();
            // Swapped arguments reverse the order: times 100 and 200 give a positive result, so
            // the newer item at 200 comes first.
            return modified2.compareTo(modified1);
        }
        // For a mixed pair the directory always sorts first: directory then file gives -1, and
        // file then directory falls through to +1.
        if (m1.isDirectory() && !m2.isDirectory()) {
            return -1;
        }
        return +1;
    }
}
