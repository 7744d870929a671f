// Stand-in for androidx.recyclerview.widget.RecyclerView (an AAR), as a plain ViewGroup: every item
// of the adapter gets a view from onCreateViewHolder(this, getItemViewType(position)), bound with
// onBindViewHolder; the layout manager (a GridLayoutManager; one column without one) lays the
// views out in rows of spanCount columns inside the padding, each cell (width / spanCount) times
// its span size wide, each row as high as its highest item. Views are not recycled. When the
// layout manager allows it (canScrollVertically) the rows scroll by dragging, and by the least
// that brings a child's rectangle into view when it asks (requestRectangleOnScreen).
// notifyItemRangeChanged rebinds.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private LayoutManager layout;
    private Adapter<ViewHolder> adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private int contentHeight;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.view = this;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends ViewHolder> adapter) {
        if (this.adapter != null) this.adapter.mObservable.views.remove(this);
        this.adapter = (Adapter<ViewHolder>) adapter;
        if (adapter != null) adapter.mObservable.views.add(this);
        rebuild();
    }

    /** Items are never animated here, with or without an animator. */
    public void setItemAnimator(Object animator) {
    }

    void rebuild() {
        removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holders.add(holder);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /**
     * The payload is ignored, and when the adapter's item count no longer matches the views, every
     * view is rebuilt; the library does not rebuild all views on a range change.
     */
    void rebind(int start, int count) {
        if (adapter == null || adapter.getItemCount() != holders.size()) {
            rebuild();
            return;
        }
        for (int position = start; position < start + count && position < holders.size(); position++) {
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    int spanCount() {
        return layout instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layout).spanCount) : 1;
    }

    int spanSize(int position) {
        GridLayoutManager.SpanSizeLookup lookup = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).mSpanSizeLookup : null;
        // A span size outside 1..spanCount is clamped, so 5 with 3 columns gives 3; the library's
        // GridLayoutManager throws for a size above its span count.
        return lookup == null ? 1 : Math.min(Math.max(1, lookup.getSpanSize(position)), spanCount());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int spans = spanCount();
        // Integer division drops the remainder: 100 px over 3 spans makes 33 px cells and leaves 1
        // px unused, where the library spreads the leftover pixels across the columns.
        int cell = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / spans;
        int height = getPaddingTop() + getPaddingBottom();
        int column = 0, rowHeight = 0;
        for (int position = 0; position < getChildCount(); position++) {
            View child = getChildAt(position);
            int span = spanSize(position);
            if (column + span > spans) {
                height += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            measureItem(child, cell * span);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
        contentHeight = height + rowHeight;
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spans = spanCount();
        int cell = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / spans;
        int top = getPaddingTop();
        int column = 0, rowHeight = 0;
        for (int position = 0; position < getChildCount(); position++) {
            View child = getChildAt(position);
            int span = spanSize(position);
            if (column + span > spans) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + column * cell;
            if (child.getMeasuredWidth() != cell * span) measureItem(child, cell * span);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - getHeight())));
    }

    private static void measureItem(View child, int width) {
        LayoutParams lp = child.getLayoutParams();
        int heightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canScroll()) {
            dragging |= Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return dragging;
    }

    /**
     * Scrolling follows the finger only while it moves; unlike the library, there is no fling
     * after release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dy = (int) (lastY - event.getY());
            scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, contentHeight - getHeight())));
        }
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        int top = child.getTop() + rect.top - getScrollY();
        int dy = top < 0 ? top : Math.max(0, Math.min(top, child.getTop() + rect.bottom - getScrollY() - getHeight()));
        if (dy == 0 || !canScroll()) return false;
        scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, contentHeight - getHeight())));
        return true;
    }

    private boolean canScroll() {
        return layout != null && layout.canScrollVertically() && contentHeight > getHeight();
    }

    public abstract static class LayoutManager {
        RecyclerView view;

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mObservable.views)) view.rebuild();
        }

        public final void notifyItemRangeChanged(int start, int count, Object payload) {
            mObservable.notifyItemRangeChanged(start, count, payload);
        }
    }

    public static final class AdapterDataObservable {
        final ArrayList<RecyclerView> views = new ArrayList<>();

        public void notifyItemRangeChanged(int start, int count, Object payload) {
            for (RecyclerView view : new ArrayList<>(views)) view.rebind(start, count);
        }
    }
}
