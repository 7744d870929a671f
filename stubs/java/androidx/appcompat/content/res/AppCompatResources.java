/*
 * Stand-in for androidx.appcompat.content.res.AppCompatResources (androidx.appcompat, an AAR):
 * getDrawable(context, resId) on the framework's drawable loading.
 */
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
