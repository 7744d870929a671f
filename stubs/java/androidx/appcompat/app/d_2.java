// Stand-in for androidx.appcompat.app.AlertDialog under its obfuscated name d_2 (all of it is in
// AlertDialog.java); a_2 is its Builder, a its AlertParams and a() create().
package androidx.appcompat.app;

import android.content.Context;

public class d_2 extends AlertDialog {
    d_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a_2 extends AlertDialog.Builder {
        public final AlertController.b_2 a = (AlertController.b_2) P;

        public a_2(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
