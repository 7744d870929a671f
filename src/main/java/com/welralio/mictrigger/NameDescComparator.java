/*
 * Comparator for MediaItem values in which the preferred flags pick the group and sort keys order
 * the items within a group.
 */
package com.welralio.mictrigger;

import java.util.Comparator;

// Preferred items first, then each group by descending sort key.
public final class NameDescComparator implements Comparator<MediaItem> {
    @Override
    public final int compare(MediaItem first, MediaItem second) {
        // A null on either side compares as equal rather than throwing.
        if (first == null || second == null) return 0;
        else if ((first.isPreferred() && second.isPreferred()) || !(first.isPreferred()) && !(second.isPreferred()))
            return second.getSortKey().compareTo(first.getSortKey());
        else if (first.isPreferred() && !(second.isPreferred())) return -1;
        else {
            return 1;
        }
    }
}
