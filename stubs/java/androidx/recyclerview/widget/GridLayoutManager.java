// Stand-in for androidx.recyclerview.widget.GridLayoutManager (an AAR): the grid's span count
// and span size lookup that RecyclerView lays its items out with; the grid scrolls vertically.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Left null, every item spans one column in this stub's RecyclerView; the library starts with
     * a default lookup that gives 1.
     */
    public SpanSizeLookup mSpanSizeLookup;
    int spanCount = 1;

    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        if (spanCount == this.spanCount) return;
        this.spanCount = spanCount;
        if (view != null) view.requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        if (view == null) return RecyclerView.NO_POSITION;
        for (int position = 0; position < view.getChildCount(); position++) {
            View child = view.getChildAt(position);
            if (child.getBottom() > view.getScrollY() + view.getPaddingTop()) return position;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
