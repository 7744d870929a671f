/*
 * A RecyclerView with its own grid layout manager whose span count follows spanMode: a positive
 * value is a fixed column count, 0 fits as many columns of the XML columnWidth as the measured
 * width allows, and -1 does the same with customColumnWidth. onMeasure records the width and
 * reapplies the mode, and fitting can pad both sides so the columns sit centered.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridView-like RecyclerView.
 *
 * Manages column centering + GridLayoutManager span count
 */
public class StrGridRecyclerView extends RecyclerView {

    public NonScrollingGridLayoutManager layoutManager;

    public int viewWidth = 0;

    /**
     * Read from android:columnWidth in the constructor; when it is absent the value stays -1, and
     * mode 0 then falls back to one column.
     */
    public int columnWidth = -1;
    public int customColumnWidth = -1;

    public boolean centerContent = true;

    public int spanMode = 1;
    /**
     * The last counts computed for modes 0 and -1, returned by getCurrentSpanCount; each stays -1
     * until a fit happens.
     */
    public int columnWidthSpanCount = -1;
    public int customWidthSpanCount = -1;

    public StrGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
             // inspect xml for columnWidth
            final int[] ATTRS = new int[]{ android.R.attr.columnWidth };
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, ATTRS);
            columnWidth = attrsArray.getDimensionPixelSize(0, -1);
            attrsArray.recycle();
        }
        layoutManager = new NonScrollingGridLayoutManager(getContext());
        setLayoutManager(layoutManager);
    }

    public final int fitSpanCount(int width) {
        // Worked case: viewWidth 1000 and width 300 give 3 columns, leftover 100, and 50 pixels of
        // padding on each side. A width larger than the view still yields 1 column and no padding.
        int count = Math.max(1, viewWidth / width);

        if (centerContent) {
            // split the leftover width evenly between both sides
            final int leftover = Math.max(0, viewWidth - count * width);
            final int padLeft = leftover / 2;
            final int padRight = leftover - padLeft;
            this.setPadding(padLeft, 0, padRight, 0);
        }
        else {
            this.setPadding(0, 0, 0, 0);
        }
        layoutManager.setSpanCount(count);
        return count;
    }

    public final void updateSpanCount() {
        // Any other mode, or a width that is not positive, skips fitting and clears the padding;
        // the count is then spanMode raised to at least 1.
        int attrSize = (spanMode == 0 ? columnWidth : (spanMode == -1 ? customColumnWidth : -1));
        if (attrSize > 0) {
            if (spanMode == 0) columnWidthSpanCount = fitSpanCount(attrSize);
            else if (spanMode == -1) customWidthSpanCount = fitSpanCount(attrSize);
        }
        else {
            setPadding(0, 0, 0, 0);
            final int spanCount = Math.max(1, spanMode);
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The width is taken after super.onMeasure, so fitting uses the measured size.
        viewWidth = getMeasuredWidth();
        updateSpanCount();
    }

    public Point getCurrentScrollPos() {
        // Returns the first visible adapter position as x and that child's top minus the top
        // padding as y, or null when nothing is laid out.
        final int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return null;
        }
        final View view = getChildAt(0);
        final int offset = (view != null ? view.getTop() - getPaddingTop() : 0);
        return new Point(pos, offset);
    }

    public int getCurrentSpanCount() {
        if (spanMode == -1) return customWidthSpanCount;
        else if (spanMode == 0) return columnWidthSpanCount;
        else return spanMode;
    }

    public void setCenteringOnFit(boolean center) {
        this.centerContent = center;
    }

    /**
     * Neither width setter recalculates; a change applies on the next measure or setSpanCount.
     */
    public void setColumnWidth(int width) {
        this.columnWidth = width;
    }
    public void setCustomColumnWidth(int width) {
        this.customColumnWidth = width;
    }

    public void setSpanCount(int count) {
        this.spanMode = count;
        updateSpanCount();
    }

    public void setSpanSizeLookUp(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // Assigns the layout manager's field directly instead of going through a setter.
        layoutManager.mSpanSizeLookup = spanSizeLookup;
    }
}
