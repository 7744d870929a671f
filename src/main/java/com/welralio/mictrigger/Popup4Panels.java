package com.welralio.mictrigger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup layout of panels that reports their clicks to a listener.
 */
public class Popup4Panels extends LinearLayout implements View.OnClickListener
{
    // Event handler for the panel clicks
    public interface PanelClickListener
    {
        /**
         * 0 == menu.
         * 1 == upper left.
         * 2 == upper right.
         * 3 == lower left.
         * 4 == lower right.
         * 5 == upper center.
         * 6 == lower center.
         *
         * @param index that identifies the onClick-ed view.
         */
        public void onPanelClick(int index);
    }

    /**
     * Can be set directly or through setListener. While null, clicks are dropped.
     */
    public PanelClickListener listener;

    public Popup4Panels(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets the icon and the text of the title and hides the menu button.
     * @param iconId          is the resource id of the icon shown left of the title.
     * @param headingStringId is the resource id of the text that is displayed in the title.
     */
    public final void setTitleAndIcon(int iconId, int headingStringId)
    {
        // The three zeros leave the top, right and bottom drawables empty; only the left icon is
        // shown.
        TextView header = (TextView)findViewById(R.id.tv_title);
        header.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        header.setText(headingStringId);

        // Drop the menu button
        findViewById(R.id.iv_menu).setVisibility(View.GONE);
    }

    @Override // interface View.OnClickListener
    public final void onClick(View view)
    {
        if (view == null) { return; }
        // Views not listed below keep tag -1 and are never reported. Each id here must also be
        // bound in onFinishInflate, or its panel never reaches this method.
        int id = view.getId();
        int tag = -1;
        // Map the view-ID into a numeric constant.
        if (id == R.id.iv_menu)
        {
            tag = 0;
        }
        else if (id == R.id.ll_lt)
        {
            tag = 1;
        }
        else if (id == R.id.ll_rt)
        {
            tag = 2;
        }
        else if (id == R.id.ll_lb)
        {
            tag = 3;
        }
        else if (id == R.id.ll_rb)
        {
            tag = 4;
        }
        else if (id == R.id.ll_ct)
        {
            tag = 5;
        }
        else if (id == R.id.ll_cb)
        {
            tag = 6;
        }
        // Report the button press
        if (tag >= 0 && listener != null) { listener.onPanelClick(tag); }
    }

    @Override
    public final void onFinishInflate()
    {
        // The child views exist only after inflation, so the listeners can only be bound from here
        // on.
        super.onFinishInflate();
        // Bind all the button presses to the onClick-method of this parent view.
        bindClick(R.id.iv_menu);
        bindClick(R.id.ll_lt);
        bindClick(R.id.ll_rt);
        bindClick(R.id.ll_lb);
        bindClick(R.id.ll_rb);
        bindClick(R.id.ll_ct);
        bindClick(R.id.ll_cb);
    }

    /**
     * Binds the clicks of one view to this view.
     * @param id of the button to bind.
     */
    public final void bindClick(int id)
    {
        // 0 is never a valid resource id, so there is nothing to look up.
        if (id == 0) return;
        View view = findViewById(id);
        // A layout without this view is skipped quietly, and that panel never reports a click.
        if (view != null) { view.setOnClickListener(this); }
    }

    /**
     * Sets the event handler for the button presses.
     * @param listener of the 7 buttons.
     */
    public void setListener(PanelClickListener listener)
    {
        this.listener = listener;
    }
}
