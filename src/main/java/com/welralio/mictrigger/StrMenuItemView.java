/*
 * Displays one menu entry as a row with an optional checkbox, icon, title and shortcut label. The
 * setters only store values in the public fields, and refresh() copies them into the child views,
 * so callers set fields first and then call refresh(). onFinishInflate() looks up the children and
 * records the title's inflated text colors as the fallback tint for both the icon and the title.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StrMenuItemView extends LinearLayout {
	public int menuId = -1;
	public Drawable iconDrawable = null;
	public CharSequence titleText = null;
	public CharSequence shortcutText = null;
	public ColorStateList tintColor = null, defaultTintColor = null;
	public TextView titleView, shortcutView;
	public ImageView iconView;
	public CheckBox checkBox;
	public boolean checkable = false;
	
	public StrMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A checkable row shows the checkbox and always hides the icon, even when an icon is set.
	 * iconView is used without a null check, so the layout must contain android.R.id.icon.
	 */
	public final void refresh() {
		if ((checkBox != null) && checkable) {
			checkBox.setVisibility(View.VISIBLE);
		} else if (checkBox != null) {
			checkBox.setVisibility(View.GONE);
		}
		if ((iconDrawable != null) && !checkable) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(iconDrawable);
			// An explicit tint wins. With none, the colors captured at inflation are used, and if
			// those are also null the view keeps its current tint.
			if (tintColor == null) {
				if (defaultTintColor != null) {
					iconView.setImageTintList(defaultTintColor);
				}
			}else {
				iconView.setImageTintList(tintColor);
			}
		} else {
			iconView.setVisibility(View.GONE);
		}
		if (titleView != null) {
			if (titleText != null) {
				titleView.setText(titleText);
			}
			// INVISIBLE keeps the title's space in the row when there is no text. A missing
			// shortcut below collapses with GONE instead.
			titleView.setVisibility(titleText != null ? View.VISIBLE : View.INVISIBLE);
			if (tintColor == null) {
				if (defaultTintColor != null) {
					titleView.setTextColor(defaultTintColor);
				}
			} else {
				titleView.setTextColor(tintColor);
			}
		}
		if (shortcutView != null) {
			if (shortcutText != null) {
				shortcutView.setText(shortcutText);
			}
			shortcutView.setVisibility(shortcutText != null ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public final void onFinishInflate() {
		iconView = (ImageView)findViewById(android.R.id.icon);
		titleView = (TextView)findViewById(android.R.id.title);
		shortcutView = (TextView)findViewById(R.id.shortcut);
		checkBox = (CheckBox)findViewById(android.R.id.checkbox);
		// titleView must exist at this point, because its colors become the fallback whenever
		// tintColor is null.
		defaultTintColor = titleView.getTextColors();
		refresh();
		super.onFinishInflate();
	}
	
	public int getMenuId() {
		return menuId;
	}
	
	public CharSequence getTitle() {
		return titleText;
	}
	
	public void setChecked(boolean checked) {
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Disabled rows are drawn at half opacity as well as being disabled.
		this.setAlpha(enabled ? 1f : 0.5f);
		super.setEnabled(enabled);
	}
	
	public void setIcon(int resId) {
		setIcon(resId == 0 ? null : getResources().getDrawable(resId));
	}
	
	public void setIcon(Drawable icon) {
		iconDrawable = icon;
	}
	
	public void setMenuId(int id) {
		menuId = id;
	}
	
	public void setMenuShortcut(CharSequence shortcut) {
		shortcutText = shortcut;
	}
	
	public void setTintColor(int color) {
		// Zero clears the tint, so refresh() falls back to defaultTintColor. Any other value
		// becomes a single-color list.
		tintColor = color == 0 ? null : ColorStateList.valueOf(color);
	}
	
	public void setTitle(int resId) {
		setTitle(resId == 0 ? null : getResources().getText(resId));
	}
	
	public void setTitle(CharSequence title) {
		titleText = title;
	}
}
