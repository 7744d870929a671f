// Stand-in for androidx.recyclerview.widget.GridLayoutManager (an AAR): the grid's span count
// (l1(int) = setSpanCount) and span size lookup (K = mSpanSizeLookup, c_2 = SpanSizeLookup) that
// RecyclerView lays its items out with; K0() = findFirstVisibleItemPosition(); z0() =
// canScrollVertically() (true, the grid scrolls vertically).
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    public c_2 K;
    int spanCount = 1;

    public GridLayoutManager(Context context, int spanCount) {
        l1(spanCount);
    }

    public void l1(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        if (spanCount == this.spanCount) return;
        this.spanCount = spanCount;
        if (view != null) view.requestLayout();
    }

    public int K0() {
        if (view == null) return RecyclerView.NO_POSITION;
        for (int position = 0; position < view.getChildCount(); position++) {
            View child = view.getChildAt(position);
            if (child.getBottom() > view.getScrollY() + view.getPaddingTop()) return position;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public boolean z0() {
        return true;
    }

    public abstract static class c_2 {
        public abstract int getSpanSize(int position);
    }
}
