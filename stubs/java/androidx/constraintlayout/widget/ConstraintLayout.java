// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (an AAR). It lays its children out
// like a FrameLayout: each child at the top-left unless android:layout_gravity says otherwise,
// moved by its android:layout_margin*; constraint attributes (app:layout_constraint*) do not
// exist here, so layouts written against it use FrameLayout attributes only (or nest a
// LinearLayout for rows and columns).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
