/*
 * A GridView whose PatternAdapter draws each packed int as an icon with its own alpha and grey
 * tint over a shared background color. Zero items draw the empty square, and every getView call
 * applies overlayColor as the cell background.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class StrTagPatternView extends android.widget.GridView {
	public final class PatternAdapter extends ArrayAdapter<Integer> {
		public LayoutInflater inflater = null;

		public PatternAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Integer color = getItem(position);
			ImageView image = (convertView != null && (convertView instanceof ImageView)) ? (ImageView)convertView
				: (ImageView)inflater.inflate(R.layout.iv_bgoverlay, parent, false);

			if(color == null)
				color = 0;
			// The background is set before any early return, so each bound view shows the current
			// overlayColor.
			image.setBackgroundColor(overlayColor);
			ColorStateList tint = null;
			if(color != 0) {
				// Value bits: 16-23 grey tint, 8-15 image alpha, 0-7 icon number
				int grayscale = (color & 0x00ff0000) >> 16;
				int alpha = (color & 0x0000ff00) >> 8;
				int icon = color & 0x000000ff;
				// Example: 0x00804005 gives grey 128, alpha 64 and icon 5, so that icon is drawn
				// at about a quarter opacity with an rgb(128, 128, 128) tint; the top byte is
				// ignored.
				image.setImageResource(IconUtils.getIconResId(icon));
				image.setImageAlpha(alpha);
				grayscale = Color.rgb(grayscale, grayscale, grayscale);
				tint = ColorStateList.valueOf(grayscale);
				// The tag is set here, so an early return on an unchanged tint still gives a
				// recycled view this item's value.
				image.setTag(color);
				// When the recycled view already carries the same grey, setImageTintList is
				// skipped.
				if(image.getImageTintList() != null)
					if(image.getImageTintList().getDefaultColor() == tint.getDefaultColor())
						return image;
			} else
				image.setImageResource(R.drawable.ic_emptysquare32);
			// Zero items get a null tint, which clears any tint left from a recycled view.
			image.setImageTintList(tint);
			image.setTag(color);
			return image;
		}
	
		@Override
		public final void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Background color for every cell, read each time a cell is bound; 0 is fully transparent.
	 */
	public int overlayColor = 0;

	public StrTagPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
