/*
 * A null on either side compares as equal. Names compare with case-sensitive String.compareTo, so
 * "B" sorts before "a".
 */
package com.welralio.mictrigger;

import java.util.Comparator;

// Orders directories before files, then by name.
public final class NameAscComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      MediaItem item1 = (MediaItem)first;
      MediaItem item2 = (MediaItem)second;
      if (item1 != null && item2 != null) {
         if (item1.isDirectory() && item2.isDirectory() || !item1.isDirectory() && !item2.isDirectory()) {
            return item1.getName().compareTo(item2.getName());
         } else {
            // Only a mixed pair reaches here, and -1 puts the directory first.
            return item1.isDirectory() && !item2.isDirectory() ? -1 : 1;
         }
      } else {
         return 0;
      }
   }
}
