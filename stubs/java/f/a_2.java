/*
 * Stand-in for androidx.appcompat.content.res.AppCompatResources (R8 name f.a_2; androidx.appcompat,
 * an AAR): a(Context, int) = getDrawable(context, resId), on the framework's drawable loading.
 */
package f;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    public static Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
