/*
 * A LinearLayout row that finds its icon, title and summary children after inflation and fills
 * them from its public fields; a set Drawable or text wins over a resource id, and -1 marks an id
 * as unset.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row view for the file list showing an icon, a title and a summary.
 */
public class StrFileListRow extends LinearLayout {

	/**
	 * Direct values; when one is non-null it takes priority over the matching resource id.
	 */
	public Drawable icon = null;
	public CharSequence title = null;
	public CharSequence summary = null;

	/**
	 * -1 means no resource; refreshViews applies an icon id only when it is above 0.
	 */
	public int iconResId = -1;
	public int titleResId = -1;
	public int summaryResId = -1;

	public TextView titleView;
	public TextView summaryView;
	public ImageView iconView;

	/**
	 * Must be called again after any field changes, and any missing child view is skipped. With
	 * nothing set, the title becomes INVISIBLE and keeps its space, while the icon and summary
	 * become GONE.
	 */
	public final void refreshViews() {
		if (iconView != null) {
			if (icon != null) iconView.setImageDrawable(icon);
			else if (iconResId > 0) iconView.setImageResource(iconResId);

			iconView.setVisibility(icon != null || iconResId >= 0 ? View.VISIBLE : View.GONE);
		}
		if (titleView != null) {
			if (title != null) titleView.setText(title);
			else if (titleResId >= 0) titleView.setText(titleResId);

			titleView.setVisibility(title != null || titleResId >= 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (summaryView != null) {
			if (summary != null) summaryView.setText(summary);
			else if (summaryResId >= 0) summaryView.setText(summaryResId);

			summaryView.setVisibility(summary != null || summaryResId >= 0 ? View.VISIBLE : View.GONE);
		}
	}

	public StrFileListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Affects only the title and does nothing before inflation.
	 */
	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		if (titleView != null) {
			titleView.setEllipsize(ellipsize);
		}
	}

	public ImageView getIconImageView() {
		return iconView;
	}

	@Override
	public final void onFinishInflate() {
		// Children are looked up before refreshViews, so values assigned earlier show at once.
		iconView = findViewById(R.id.icon);
		titleView = findViewById(android.R.id.title);
		summaryView = findViewById(android.R.id.summary);
		refreshViews();
		super.onFinishInflate();
	}
}
