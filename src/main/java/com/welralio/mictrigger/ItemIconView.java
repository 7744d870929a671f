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

/**
 * Base icon row. Each setter pair keeps one source set and clears the other: icon drawable or icon
 * resource, title string or title resource, tagId or tagName. checked is a Boolean where null
 * hides the checkbox.
 */
public class ItemIconView extends RelativeLayout {
    public Boolean checked;
    public int checkBoxBackgroundResId;
    public CheckBox checkBox;
    public int checkedBackgroundResId;
    public int iconColorResId;
    public Drawable iconDrawable;
    public ImageView iconExtraView;
    public int iconResId;
    public ImageView iconView;
    public int pos;
    public View tagColorView;
    public int tagColor;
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
        // -1 means no position has been set.
        this.pos = -1;
        this.iconColorResId = 0;
        this.titleColorResId = 0;
        this.tagColor = 0;
    }

    private void setIcon(int i) {
        this.iconResId = i;
        this.iconDrawable = null;
    }

    void setIcon(Drawable drawable) {
        this.iconResId = 0;
        this.iconDrawable = drawable;
    }

    private void setTagId(int i) {
        this.tagId = i;
        this.tagName = null;
    }

    private void setTagName(String str) {
        this.tagId = 0;
        this.tagName = str;
    }

    private void setTitle(int i) {
        this.titleResId = i;
        this.title = null;
    }

    private void setTitle(String str) {
        this.titleResId = 0;
        this.title = str;
    }

    public final void bindWithDrawable(Drawable drawable, String str, String str2) {
        setIcon(drawable);
        setTitle(str);
        setTagName(str2);
        updateViews();
    }

    public final void bindWithTagId(int i, int i2, int i3) {
        setIcon(i);
        setTitle(i2);
        setTagId(i3);
        updateViews();
    }

    public final void bindWithTagName(int i, String str, String str2) {
        setIcon(i);
        setTitle(str);
        setTagName(str2);
        updateViews();
    }

    public final void bindWithTitleRes(String str, int i, int i2) {
        setIcon(i);
        setTitle(i2);
        setTagName(str);
        updateViews();
    }

    public final void bindWithTitleTagId(String str, int i, int i2) {
        setIcon(i);
        setTitle(str);
        setTagId(i2);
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
     * The resource wins when set. Otherwise the plain title is returned, which may be null.
     */
    public String getTitle() {
        int i = this.titleResId;
        return i != 0 ? getResources().getString(i) : this.title;
    }

    @Override
    public void onFinishInflate() {
        this.iconView = (ImageView) findViewById(R.id.icon);
        this.iconExtraView = (ImageView) findViewById(R.id.iview_icon);
        this.titleView = (TextView) findViewById(android.R.id.title);
        this.checkBox = (CheckBox) findViewById(android.R.id.checkbox);
        this.tagColorView = findViewById(R.id.v_tagcolor);
        updateViews();
        super.onFinishInflate();
    }

    public void setIconColorResource(int i) {
        this.iconColorResId = i;
    }

    public void setPos(int i) {
        this.pos = i;
    }

    public void setTagColor(int i) {
        this.tagColor = i;
    }

    public void setTitleColorResource(int i) {
        this.titleColorResId = i;
    }

    public void updateViews() {
        if (this.iconView != null) {
            // A drawable wins over the resource. With neither set, the old image stays but the
            // view is GONE. iview_icon is assumed present whenever icon is.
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
                    (this.iconDrawable == null && this.iconResId == 0) ? 8 : 0);
            // A color resource of 0 removes any tint, so a reused row does not keep an earlier
            // tint.
            if (this.iconColorResId == 0) {
                this.iconView.setImageTintList(null);
            } else {
                this.iconView.setImageTintList(
                        ColorStateList.valueOf(getResources().getColor(this.iconColorResId, null)));
            }
        }
        if (this.tagColorView != null) {
            this.tagColorView.setBackgroundColor(tagColor);
        }
        if (this.titleView != null) {
            if (this.title != null) {
                this.titleView.setText(this.title);
            } else {
                int i = this.titleResId;
                if (i != 0) {
                    this.titleView.setText(i);
                }
            }
            TextView textView = this.titleView;
            textView.setVisibility((this.title == null && this.titleResId <= 0) ? 8 : 0);
            if (this.titleColorResId != 0) {
                this.titleView.setTextColor(getResources().getColor(this.titleColorResId, null));
            }
        }
        if (this.checkBox != null) {
            // Returns early, so the row background below is left as is when checked is null.
            if (this.checked == null) {
                this.checkBox.setVisibility(8);
                return;
            }
            if (this.checkBoxBackgroundResId != 0) {
                this.checkBox.setBackgroundResource(this.checkBoxBackgroundResId);
            }
            this.checkBox.setVisibility(0);
            this.checkBox.setChecked(this.checked);
            // The row background changes only when both the checked and unchecked resources are
            // set.
            if (this.checkedBackgroundResId != 0 && this.uncheckedBackgroundResId != 0) {
                setBackgroundResource(
                        this.checked ? this.checkedBackgroundResId : this.uncheckedBackgroundResId);
            }
        }
    }
}
