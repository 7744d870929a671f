/*
 * Base record for a list item, holding its index, key, class name, label and icon settings, plus
 * an integer parser with a fallback.
 */
package com.welralio.mictrigger;

import android.graphics.drawable.Drawable;

public class ItemInfo {

    public int index;
    public Drawable icon;
    public String key;
    public String className;
    public String label;
    public int iconRes;
    public float iconScale;
    public int altIconRes;

    public ItemInfo() {
        init();
    }

    /**
     * Returns fallback for null or non-numeric input. For example, parseIntOr(5, "x") gives 5 and
     * parseIntOr(5, "12") gives 12.
     */
    public static int parseIntOr(final int fallback, final String input) {
        if (null == input) return fallback;
        int value;
        try {
            value = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            value = fallback;
        }
        return value;
    }

    // Must be overridden by subclasses.
    public void init() {
        // Called from the constructor, so any subclass that does not override it fails with a
        // NullPointerException at construction. An override runs before the subclass's own field
        // initializers.
        throw null;
    }

    /**
     * Clears icon, so a drawable from the previous resource ids is not kept alongside the new
     * ones.
     */
    public final void setIcon(final float scale, final int iconRes, final int altIconRes) {
        icon = null;
        this.iconRes = iconRes;
        iconScale = scale;
        this.altIconRes = altIconRes;
    }

    @Override
    public String toString() { return super.toString(); }
}
