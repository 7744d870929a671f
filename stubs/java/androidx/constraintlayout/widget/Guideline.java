// Stand-in for androidx.constraintlayout.widget.Guideline (an AAR): an invisible, zero-sized marker
// view; in the FrameLayout-like ConstraintLayout stand-in it positions nothing.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Guideline extends View {
    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(View.GONE);
    }
}
