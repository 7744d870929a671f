/*
 * Pairs a bitmap with an integer scale factor and renders both as a debug string.
 */
package com.welralio.mictrigger;

import android.graphics.Bitmap;

public final class CachedBitmap {
    public int scale;
    public Bitmap bitmap;

    /**
     * Starts with no bitmap and scale 1, which toString reports as null with no scale suffix.
     */
    public CachedBitmap() {
        this.bitmap = null;
        this.scale = 1;
    }

    public CachedBitmap(Bitmap argBitmap, int argScale) {
        this.bitmap = argBitmap;
        this.scale = argScale;
    }

	@Override
	public final String toString() {
        if (this.bitmap == null) {
            return "StrBitmap null";
        }
        if (this.bitmap.isRecycled()) {
            return "StrBitmap recycled";
        }
        // Width and height are those of the bitmap as stored, before any scaling.
        String str = "StrBitmap " + "[" + (this.bitmap == null ? 0 : this.bitmap.getWidth()) + "," + (this.bitmap == null ? 0 : this.bitmap.getHeight()) + "]";
        if (this.bitmap == null ? false : this.bitmap.isMutable()) {
            str = str + " mutable";
        }
        // The scaled size is appended only above 1; a 100x50 mutable bitmap at scale 2 prints
        // StrBitmap [100,50] mutable scale:x2=[200,100].
        if (this.scale > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(str).append(" scale:x").append(this.scale);
            sb.append("=[").append(this.bitmap == null ? 0 : this.scale <= 0 ? this.bitmap.getWidth() : this.bitmap.getWidth() * this.scale);
            sb.append(",").append(this.bitmap == null ? 0 : this.scale <= 0 ? this.bitmap.getHeight() : this.scale * this.bitmap.getHeight());
            sb.append("]");
            str = sb.toString();
        }
        return str;
    }
}
