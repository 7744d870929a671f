/*
 * Orders media items by length, smallest first, with directories placed before files; within each
 * group the length decides, and a null on either side gives 0.
 */
package com.welralio.mictrigger;

import java.util.Comparator;

public final class SizeAscComparator implements Comparator {
    @Override
    public final int compare(Object leftObj, Object rightObj) {
        MediaItem left = (MediaItem) leftObj;
        MediaItem right = (MediaItem) rightObj;
        int result = 0;
        if (left != null && right != null) {
            if (left.isDirectory() && right.isDirectory()) {
                result = Long.valueOf(left.getLength()).compareTo(Long.valueOf(right.getLength()));
            } else if (!left.isDirectory() && !right.isDirectory()) {
                result = Long.valueOf(left.getLength()).compareTo(Long.valueOf(right.getLength()));
            } else {
                // In a mixed pair the directory sorts first: directory versus file gives -1, and
                // file versus directory gives 1.
                result = left.isDirectory() && !right.isDirectory() ? -1 : 1;
            }
        }
        return result;
    }
}
