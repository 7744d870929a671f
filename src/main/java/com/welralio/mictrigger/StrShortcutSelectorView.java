/*
 * Lists the activities of installed packages that answer ACTION_CREATE_SHORTCUT and are both
 * enabled and exported, showing them as icon-and-label rows in a ListView. onFinishInflate()
 * queries the PackageManager package by package. It wraps each match in a ShortcutInfo that holds
 * an explicit intent, a label and an icon, then adds it to the ShortcutAdapter. The ll_retrieve
 * layout is shown in place of the list while the list is empty. Item clicks go to a
 * PageClickListener built with this view.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class StrShortcutSelectorView extends LinearLayout {
	public static final int defaultFlag = 0;
	public ShortcutAdapter adapter = null;
	public OnShortcutSelectedListener listener = null;
	
	/**
	 * One selectable entry, whose intent names the activity's package and class explicitly.
	 */
	public static final class ShortcutInfo {
		public Intent intent = null;
		public CharSequence label = null;
    	public Drawable icon = null;
    	public String className = null;
    	
    	@Override
    	public String toString() {
    		return super.toString();
    	}
	};
	
	public final class ShortcutAdapter extends ArrayAdapter<ShortcutInfo> {
		public LayoutInflater inflater = null;
        
        public ShortcutAdapter(Context context) {
            super(context, 0);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ShortcutInfo item = getItem(position);
        	// convertView is reused only when it is already an ItemIconView. Otherwise a new row
        	// is inflated from item_icontitle_singlecol.
        	ItemIconView iconView = (convertView == null || !(convertView instanceof ItemIconView)) ? (ItemIconView)inflater.inflate(R.layout.item_icontitle_singlecol, parent, false) : (ItemIconView)convertView;
            
         	if (iconView == null) {
         		return null;
         	}

         	if (item == null) {
         		return null;
         	}
         	
         	String toUri = "";
         	// A failed conversion, including one on a null intent, leaves the URI empty instead of
         	// dropping the row.
         	try {
	         	toUri = item.intent.toUri(Intent.URI_INTENT_SCHEME);
         	}catch(Exception e){}
         	
         	String labelStr = (item.label != null) ? item.label.toString() : "";
         	// Entries without an icon fall back to the system default application icon.
         	if (item.icon != null) {
         		iconView.bindWithDrawable(item.icon, labelStr, toUri);
         	} else {
         		iconView.bindWithTagName(android.R.drawable.sym_def_app_icon, labelStr, toUri);
         	}
         	
         	// Clicks are left to the ListView's item click listener rather than being consumed by
         	// the row.
         	iconView.setClickable(false);
            return iconView;
        }

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
    };
    
	public StrShortcutSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		
		adapter = new ShortcutAdapter(getContext());
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		LinearLayout retrieveView = (LinearLayout)findViewById(R.id.ll_retrieve);
		listView.setEmptyView(retrieveView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PageClickListener(1, this));
		
		// Collect every enabled, exported activity that can create a shortcut.
		PackageManager pm = getContext().getPackageManager();
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// defaultFlag 0 requests package info with no extra data, and only the package names are
		// used.
		List<PackageInfo> pkgList = pm.getInstalledPackages(defaultFlag);
		if (pkgList != null && pkgList.size() > 0) {
			for (PackageInfo pkgInfo : pkgList) {
				if (pkgInfo.packageName == null || pkgInfo.packageName.length() <= 0)continue;
				// One intent is reused for all packages. setPackage() replaces the previous
				// package each time, so each query returns only that package's activities.
				shortcutIntent.setPackage(pkgInfo.packageName);
				List<ResolveInfo> candidateList = pm.queryIntentActivities(shortcutIntent, 0);
				if (candidateList == null || candidateList.size() <= 0)continue;
				for (ResolveInfo resolveInfo : candidateList) {
					if (resolveInfo == null) {
						continue;
					}
					
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					if (activityInfo == null) {
						continue;
					}
					
					// Disabled or unexported activities are skipped because this app could not
					// start them.
					if (!activityInfo.enabled || !activityInfo.exported) {
						continue;
					}
					
					ShortcutInfo info = new ShortcutInfo();
					info.intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					info.intent.setClassName(activityInfo.packageName, activityInfo.name);
					info.label = activityInfo.loadLabel(pm);
					info.icon = activityInfo.loadIcon(pm);
					adapter.add(info);
				}
			}
		}
		// Called once after the bulk add. With an empty result, the empty view stays visible.
		adapter.notifyDataSetChanged();
	}
	
	public void setOnShortcutSelectedListener(OnShortcutSelectedListener listener) {
		this.listener = listener;
	}
	
	public interface OnShortcutSelectedListener {
		
	}
}
