/*
 * Base row view that keeps an icon, title, tag, tag colour and optional check state in fields and
 * pushes them into child views in updateViews. Each bind method sets icon, title and tag together
 * and then refreshes. The private setters keep each pair exclusive, so setting a resource id
 * clears the string or drawable, and the reverse. Child views are looked up once in
 * onFinishInflate, and updateViews skips any that were not found.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemIconView extends RelativeLayout {
    /**
     * Null hides the checkbox; true or false shows it in that state.
     */
    public Boolean checked;
    public int checkBoxBackgroundResId;
    public CheckBox checkBox;
    /**
     * Row backgrounds for the checked and unchecked states; 0 means unset, and both must be set
     * for the background to follow the state.
     */
    public int checkedBackgroundResId;
    public int iconColorResId;
    public Drawable iconDrawable;
    public ImageView iconExtraView;
    public int iconResId;
    public ImageView iconView;
    /**
     * Starts at -1 and is only stored and returned; updateViews does not read it.
     */
    public int pos;
    public View tagColorView;
    public int tagColor;
    /**
     * tagId and tagName are exclusive: setting one resets the other to 0 or null.
     */
    public int tagId;
    public String tagName;
    public String title;
    public int titleColorResId;
    public int titleResId;
    public TextView titleView;
    public int uncheckedBackgroundResId;

    public ItemIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.iconDrawable = null;
        this.title = null;
        this.checked = null;
        this.iconResId = 0;
        this.titleResId = 0;
        this.checkBoxBackgroundResId = 0;
        this.checkedBackgroundResId = 0;
        this.uncheckedBackgroundResId = 0;
        this.tagName = null;
        this.tagId = 0;
        this.pos = -1;
        this.iconColorResId = 0;
        this.titleColorResId = 0;
        this.tagColor = 0;
    }

    private void setIcon(int iconResId) {
        this.iconResId = iconResId;
        this.iconDrawable = null;
    }

    void setIcon(Drawable drawable) {
        this.iconResId = 0;
        this.iconDrawable = drawable;
    }

    private void setTagId(int tagId) {
        this.tagId = tagId;
        this.tagName = null;
    }

    private void setTagName(String tagName) {
        this.tagId = 0;
        this.tagName = tagName;
    }

    private void setTitle(int titleResId) {
        this.titleResId = titleResId;
        this.title = null;
    }

    private void setTitle(String title) {
        this.titleResId = 0;
        this.title = title;
    }

    public final void bindWithDrawable(Drawable drawable, String title, String tagName) {
        setIcon(drawable);
        setTitle(title);
        setTagName(tagName);
        updateViews();
    }

    public final void bindWithTagId(int iconResId, int titleResId, int tagId) {
        setIcon(iconResId);
        setTitle(titleResId);
        setTagId(tagId);
        updateViews();
    }

    public final void bindWithTagName(int iconResId, String title, String tagName) {
        setIcon(iconResId);
        setTitle(title);
        setTagName(tagName);
        updateViews();
    }

    public final void bindWithTitleRes(String tagName, int iconResId, int titleResId) {
        setIcon(iconResId);
        setTitle(titleResId);
        setTagName(tagName);
        updateViews();
    }

    public final void bindWithTitleTagId(String title, int iconResId, int tagId) {
        setIcon(iconResId);
        setTitle(title);
        setTagId(tagId);
        updateViews();
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public int getPos() {
        return this.pos;
    }

    public int getTagId() {
        return this.tagId;
    }

    public String getTagString() {
        return this.tagName;
    }

    /**
     * A resource id wins over a string; returns null when neither is set.
     */
    public String getTitle() {
        int resId = this.titleResId;
        return resId != 0 ? getResources().getString(resId) : this.title;
    }

    @Override
    public void onFinishInflate() {
        // Child views are cached before updateViews, which reads them.
        this.iconView = findViewById(R.id.icon);
        this.iconExtraView = findViewById(R.id.iview_icon);
        this.titleView = findViewById(android.R.id.title);
        this.checkBox = findViewById(android.R.id.checkbox);
        this.tagColorView = findViewById(R.id.v_tagcolor);
        updateViews();
        super.onFinishInflate();
    }

    public void setIconColorResource(int resId) {
        this.iconColorResId = resId;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setTagColor(int color) {
        this.tagColor = color;
    }

    public void setTitleColorResource(int resId) {
        this.titleColorResId = resId;
    }

    public void updateViews() {
        // A drawable wins over a resource id. Whenever iconView exists, iview_icon is also
        // cleared, so a layout with an icon must contain iview_icon.
        if (this.iconView != null) {
            if (this.iconDrawable != null) {
                this.iconView.setImageDrawable(this.iconDrawable);
            } else {
                if (this.iconResId != 0) {
                    this.iconView.setImageResource(this.iconResId);
                }
            }
            this.iconExtraView.setImageResource(0);
            this.iconView.clearColorFilter();
            this.iconView.setVisibility(
                    (this.iconDrawable == null && this.iconResId == 0) ? View.GONE : View.VISIBLE);
            // The tint comes from iconColorResId; 0 removes it.
            if (this.iconColorResId == 0) {
                this.iconView.setImageTintList(null);
            } else {
                this.iconView.setImageTintList(
                        ColorStateList.valueOf(getResources().getColor(this.iconColorResId, null)));
            }
        }
        if (this.tagColorView != null) {
            // tagColor is reapplied on every refresh, and a subclass can override it afterwards.
            this.tagColorView.setBackgroundColor(tagColor);
        }
        if (this.titleView != null) {
            if (this.title != null) {
                this.titleView.setText(this.title);
            } else {
                int resId = this.titleResId;
                if (resId != 0) {
                    this.titleView.setText(resId);
                }
            }
            // Hidden when neither title form is set; a hidden view keeps its earlier text.
            this.titleView.setVisibility((this.title == null && this.titleResId <= 0) ? View.GONE : View.VISIBLE);
            if (this.titleColorResId != 0) {
                this.titleView.setTextColor(getResources().getColor(this.titleColorResId, null));
            }
        }
        if (this.checkBox != null) {
            if (this.checked == null) {
                this.checkBox.setVisibility(View.GONE);
                return;
            }
            if (this.checkBoxBackgroundResId != 0) {
                this.checkBox.setBackgroundResource(this.checkBoxBackgroundResId);
            }
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setChecked(this.checked);
            // The row background follows the state only when both backgrounds are set; e.g. a
            // checked row gets checkedBackgroundResId.
            if (this.checkedBackgroundResId != 0 && this.uncheckedBackgroundResId != 0) {
                setBackgroundResource(
                        this.checked ? this.checkedBackgroundResId : this.uncheckedBackgroundResId);
            }
        }
    }
}
