/*
 * A GridView of color swatches whose adapter is built from one of three color lists chosen through
 * tagMode. getAppBaseColors parses the hex column of the preset table, getDefaultTags builds a
 * fixed palette, and setCustomTagAdapter takes colors from the caller. Each list goes into a fresh
 * ColorAdapter, which draws 0 as an empty square and any other color as a tinted square button.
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

public class StrTagGridView extends android.widget.GridView {
	
	/**
	 * Pairs of display name and hex color; only the hex column is read here, in table order.
	 */
	public static final String[][] presetColors = new String[][] {
		{ "Default",	"#00000000" },
		{ "Asbestos", "#7F8C8D" },
		{ "Steam(Dark)",	"#171a21" },
		{ "Steam",	"#233e59" },
		{ "Tumblr",	"#34465D" },
		{ "Yahoo",	"#410093" },
		{ "NeonPurple",	"#9e1da3" },
		{ "Lightviolet",	"#CC88DD" },
		{ "NeonPink",	"#e9457d" },
		{ "Instagram",	"#E4405F" },
		{ "Youtube",	"#CD201F" },
		{ "Reddit",	"#FF5700" },
		{ "NeonOrange",	"#ff9f00" },
		{ "Snapchat",	"#FFFC00" },
		{ "Playstation",	"#252ff1" },
		{ "Facebook",	"#1877F2" },
		{ "Twitter",	"#1DA1F2" },
		{ "Slack",	"#3AAF85" },
		{ "XboxDark",	"#107c10" },
		{ "Xbox",	"#268826" },
		{ "Xboxlight",	"#77bb44" }
	};
	public static int[] getAppBaseColors() {
		int[] baseColors = new int[presetColors.length];
		// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on a
		// malformed entry; the first, all-zero entry parses to 0 and so shows as the empty square.
		for(int i = 0; i < presetColors.length; i++)
			baseColors[i] = Color.parseColor(presetColors[i][1]);
		return baseColors;
	}
	/**
	 * Builds a new 20-entry array on each call, so callers may change it; the first entry is 0,
	 * the empty square.
	 */
	public static int[] getDefaultTags() {
		return new int[] {
			0, Color.rgb(0xd8, 0x1b, 0x60), Color.rgb(0x8e, 0x24, 0xaa), Color.rgb(0x5e, 0x35, 0xb1), Color.rgb(0x39, 0x49, 0xab), Color.rgb(0x1e, 0x88, 0xe5),
			Color.rgb(0x0, 0xac, 0xc1), Color.rgb(0x0, 0x89, 0x7b), Color.rgb(0x43, 0xa0, 0x47), Color.rgb(0x7c, 0xb3, 0x42), Color.rgb(0xc0, 0xca, 0x33),
			Color.rgb(0xfd, 0xd8, 0x35), Color.rgb(0xff, 0xb3, 0x0), Color.rgb(0xfb, 0x8c, 0x0), Color.rgb(0xf4, 0x51, 0x1e), Color.rgb(0x6d, 0x4c, 0x41),
			Color.rgb(0x75, 0x75, 0x75), Color.rgb(0x54, 0x6e, 0x7a), Color.rgb(0xf0, 0xf0, 0xf0), Color.rgb(0x22, 0x22, 0x22)
		};
	}
	/**
	 * Adapter over color ints; getView stores the shown color as the view's tag.
	 */
	public final class ColorAdapter extends ArrayAdapter<Integer> {
		public LayoutInflater inflater = null;
		public ColorAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final void addColors(int[] colors) {
			// Null input adds nothing; colors are appended in the given order.
			if(colors == null)
				return;
			for(int color : colors)
				add(color);
		}

		@Override
		public final long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Integer color = getItem(position);
			// A convertView that is not an ImageView is dropped and a new one is inflated from
			// iv_tagcolor.
			ImageView image = (convertView != null && (convertView instanceof ImageView)) ? (ImageView)convertView
				: (ImageView)inflater.inflate(R.layout.iv_tagcolor, parent, false);

			// A null item is treated as 0, the empty entry.
			if(color == null)
				color = 0;
			ColorStateList tint = null;
			if(color != 0) {
				image.setImageResource(R.drawable.ic_squarebutton32);
				// The same color already applied is not tinted again
				if(image.getImageTintList() != null && image.getImageTintList().getDefaultColor() == color)
					return image;
				tint = ColorStateList.valueOf(color);
			} else
				image.setImageResource(R.drawable.ic_emptysquare32);
			// A null tint clears any tint left on a recycled view.
			image.setImageTintList(tint);
			image.setTag(color);
			return image;
		}
	
		@Override
		public final void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	public void setCustomTagAdapter(int[] tags) {
		// Null or empty input leaves the current adapter in place.
		if(tags == null || tags.length <= 0)
			return;
		// The custom adapter is rebuilt on every call, even when tagMode is already 1.
		tagMode = 1;
		ColorAdapter adapter = new ColorAdapter(getContext());
		adapter.addColors(tags);
		setAdapter(adapter);
	}

	public void setTagAdapter(int mode) {
		// Repeating the current mode does nothing, and tagMode starts at 0, so setTagAdapter(0) on
		// a fresh view sets no adapter.
		if(tagMode == mode)
			return;
		tagMode = mode;
		ColorAdapter adapter = new ColorAdapter(getContext());
		// Mode 2 shows the preset colors; any other mode shows the default palette with its first
		// entry held at 0.
		if(tagMode == 2)
			adapter.addColors(getAppBaseColors());
		else {
			int[] tags = getDefaultTags();
			tags[0] = 0;
			adapter.addColors(tags);
		}
		setAdapter(adapter);
	}

	/**
	 * 0 before any adapter is set, 1 after setCustomTagAdapter, otherwise the mode last passed to
	 * setTagAdapter.
	 */
	public int tagMode = 0;
	public StrTagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
