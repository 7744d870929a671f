/*
 * Shows app keys and special '#'-prefixed entries in a grid and lets the user pick one or several.
 * One of the two set...Mode methods must run after inflation to install an adapter and a click
 * listener; until then adapter is null, and the selection queries return 0 or null. Icons and
 * labels come from appInfo, and fallbackAppInfo is consulted when set. When the cache reports new
 * data, onAppInfoLoaded optionally re-sorts the items and redraws the grid.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.icu.text.Collator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class StrAppSelectorView extends LinearLayout implements AppInfoCache.OnAppInfoLoadedListener
{
    public static final int          NO_ITEM  = 0;
    /**
     * Null until a select mode is set; each set...Mode call replaces it with a fresh adapter,
     * discarding the previous items and selections.
     */
    public AppListAdapter            adapter  = null;
    /**
     * When false, getSelectedCount gives 0, getSelectedKeys gives null and multi-select cells are
     * drawn unchecked with no checkbox background.
     */
    public boolean                   selectionEnabled = true;
    public SelectionListener         selectionListener = null;
    public AppInfoCache              appInfo  = null;
    /**
     * Optional second cache; when set, icons missing from appInfo's iconCache are loaded through
     * it, and it is passed to label lookups and sorting.
     */
    public AppInfoCache              fallbackAppInfo = null;
    /**
     * When true, each onAppInfoLoaded re-sorts the adapter's items by label before redrawing.
     */
    public boolean                   needsRefresh = false;
    public boolean                   loaded = false;

    public StrAppSelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Callback, when app infos were updated. */
    @Override
    public final void onAppInfoLoaded()
    {
        // Sorting works in place on the adapter's list, so it must come before
        // notifyDataSetChanged for the grid to show the new order; the collator compares labels by
        // the default locale's rules.
        if (needsRefresh && adapter != null) { appInfo.sortByLabel(adapter.items, fallbackAppInfo, Collator.getInstance()); }
        // Copied to a local so the null check and the call use the same adapter even if the field
        // is reassigned in between.
        AppListAdapter a = adapter;
        if (a != null) { a.notifyDataSetChanged(); }
    }

    // Listener that is handed to the select modes.
    public interface SelectionListener
    {
        void onAppSelected(String key, CharSequence label);
    }

    /**
     * Returns a label from the list of app labels for a given key.
     *
     * @param key of the application for which the label is retrieved.
     * @return label or null.
     */
    @SuppressWarnings("ConstantConditions")
    public final CharSequence getLabelFor(String key)
    {
        Resources r = getResources();
        // The five '#' keys are pseudo entries whose labels come from string resources; any other
        // key is looked up as an app in appInfo with the fallback and may give null, so appInfo
        // must be set for those keys.
        if      ("#shortcut".equals(key)) { return r.getText(R.string.s_item_showshortcut); }
        else if ("#callscreen".equals(key)) { return r.getText(R.string.s_item_callscreen); }
        else if ("#nofilter".equals(key)) { return r.getText(R.string.s_item_nofilter); }
        else if ("#hidden".equals(key)) { return r.getText(R.string.s_item_hidden); }
        else if ("#anyapp".equals(key)) { return r.getText(R.string.s_item_anyapp); }
        else { return appInfo.getLabel(fallbackAppInfo, key); }
    }

    /**
     * Counts the multi-select adapter's set directly, so keys no longer in items are counted too;
     * disabled selection, no adapter and single-select mode all give 0.
     */
    public int getSelectedCount()
    {
        if (!selectionEnabled || adapter == null) return 0;
        else if (adapter instanceof MultiSelectAdapter)
        {
            return ((MultiSelectAdapter)adapter).selectedKeys.size();
        }
        else { return 0; }
    }

    /**
     * Returns the selected keys in the grid's item order, not set order, by walking items and
     * keeping those in selectedKeys. Example: items [a, b, c] with selectedKeys {c, a} gives [a,
     * c]. Returns null when selection is disabled or the adapter is not multi-select, and an empty
     * list when either collection is null.
     */
    public ArrayList<String> getSelectedKeys()
    {
        if (!selectionEnabled) { return null;}
        else if (adapter instanceof MultiSelectAdapter)
        {
            MultiSelectAdapter multi = (MultiSelectAdapter)adapter;
            ArrayList<String> result = new ArrayList<>();
            if (multi.items == null || multi.selectedKeys == null) { return result; }
            // Inspect each item
            for (String key : multi.items)
            {
                // A null item is skipped even if the set holds null.
                if (multi.selectedKeys.contains(key) && key != null)
                {
                    result.add(key);
                }
            }
            return result;
        }
        else { return null; }
    }

    /**
     * Simple adapter for a list of application icons and application labels.
     */
    public abstract class AppListAdapter extends BaseAdapter
    {
        public LayoutInflater inflater = null;
        /**
         * Keys shown in the grid, one per position; it starts empty, so the grid shows its empty
         * view until keys are added.
         */
        public ArrayList<String> items = null;

        public AppListAdapter(Context context)
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = null;
            items = new ArrayList<>();
        }

        @Override
        public final int getCount() { return items.size(); }

        @Override
        public final Object getItem(int position) { return items.get(position); }

        /**
         * The position doubles as the id, so an item's id changes whenever the list is re-sorted.
         */
        @Override
        public final long getItemId(int position) { return position; }

        /**
         * Each subclass builds or rebinds the cell for items.get(position).
         */
        @Override
        public abstract View getView(int position, View convertView, ViewGroup parent);

        @Override
        public final void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Simple adapter for a list of application icons and application labels and checkboxes.
     */
    public final class MultiSelectAdapter extends AppListAdapter
    {
        /**
         * Keys currently checked, read by getView for each cell's check state and by the selection
         * queries of the outer view.
         */
        public HashSet<String> selectedKeys = null;

        // Constructor
        public MultiSelectAdapter(Context context)
        {
            super(context);
            selectedKeys = new HashSet<>();
        }

        @SuppressWarnings("ConstantConditions")
        @Override // implement the Adapter-interface
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            String key = items.get(position);

            // Reuse the old view and its contents, if it is provided by the GridView.
            ItemIconView view = null;
            // A recycled view is reused only when it is an ItemIconView; otherwise a new cell is
            // inflated without attaching it, because the grid attaches it itself.
            if (convertView == null || !(convertView instanceof ItemIconView))
            {
                // Convert the layout of one item into a view.
                view = (ItemIconView)inflater.inflate(R.layout.item_icontitle_multicol, parent, false);
            }
            else { view = (ItemIconView)convertView; }
            // A null view or a null key yields no cell.
            if (view == null) { return null; }
            // Bind the properties of the new view to the item data
            if (key == null) { return null; }
            // The checkbox state follows selectedKeys only while selection is enabled; otherwise
            // every cell is forced unchecked with no checkbox background resource.
            if (selectionEnabled)
            {
                view.checked = selectedKeys.contains(key);
                view.checkBoxBackgroundResId = R.drawable.btn_check_topright34;
            }
            else
            {
                view.checked = false;
                view.checkBoxBackgroundResId = 0;
            }
            view.uncheckedBackgroundResId = R.drawable.item_app;
            view.checkedBackgroundResId = R.drawable.item_app_selected;
            // Only these two pseudo keys get fixed resources here; the other '#' keys take the app
            // lookup path in multi-select mode.
            if ("#shortcut".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_shortcut32, R.string.s_item_showshortcut);
            }
            else if ("#callscreen".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_callscreen, R.string.s_item_callscreen);
            }
            else if (!key.equals(view.getTagString()))
            {
                // Reached only when the recycled cell is not already bound to this key, so icon
                // and label are fetched again only on a key change; a cell that already shows the
                // key only gets updateViews after its check fields were set above.
                AppInfoCache appInfo = StrAppSelectorView.this.appInfo;
                AppInfoCache fallbackAppInfo = StrAppSelectorView.this.fallbackAppInfo;
                Drawable appIcon;
                // Without a fallback, appInfo.getIcon supplies the icon; with one, only appInfo's
                // iconCache is read, and a miss is loaded through the fallback.
                if (fallbackAppInfo == null)
                {
                    appIcon = appInfo.getIcon(key);
                }
                else
                {
                    // Prefer an icon already cached, else load it via the fallback
                    appIcon = appInfo.iconCache.get(key);
                    if (appIcon == null) { appIcon = fallbackAppInfo.getIcon(key); }
                }
                // Any key with no icon shows the platform's default app icon.
                if (appIcon == null)
                {
                    appIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                // Label order: the cache with its fallback, then the key's activity part, then its
                // package part if the activity part is null or empty.
                CharSequence appLabel = appInfo.getLabel(fallbackAppInfo, key);
                if (appLabel == null)
                {
                    appLabel = AppInfoCache.getActivityPart(key);
                    if (appLabel == null || appLabel.length() <= 0)
                    {
                        appLabel = AppInfoCache.getPackagePart(key);
                    }
                }
                view.bindWithDrawable(appIcon, appLabel.toString(), key);
            }
            else
            {
                view.updateViews();
            }
            // Cells are made non-clickable so taps reach the grid's item click listener instead of
            // being consumed by the cell.
            view.setClickable(false);
            return view;
        }
    }

    /**
     * Simple adapter for a list of application icons and application labels.
     */
    public final class SingleSelectAdapter extends AppListAdapter
    {
        public SingleSelectAdapter(Context context) { super(context); }

        @SuppressWarnings("ConstantConditions")
        @Override // implement the Adapter-interface
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            String key = items.get(position);

            // Reuse the old view and its contents, if it is provided by the GridView.
            ItemIconView view;
            if (convertView == null || !(convertView instanceof ItemIconView))
            {
                // Convert the layout of one item into a view.
                view = (ItemIconView)inflater.inflate(R.layout.item_icontitle_multicol, parent, false);
            }
            else { view = (ItemIconView)convertView; }
            if (view == null) { return null; }
            // Bind the properties of the new view to the item data
            if (key == null) { return null; }
            // All five pseudo keys have their own icon and title here. Unlike multi-select, icon
            // and label are rebound on every call, with no check of the recycled cell's tag and no
            // checkbox state.
            if ("#shortcut".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_shortcut32, R.string.s_item_showshortcut);
            }
            else if ("#callscreen".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_callscreen, R.string.s_item_callscreen);
            }
            else if ("#nofilter".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_apptile, R.string.s_item_nofilter);
            }
            else if ("#hidden".equals(key))
            {
                view.bindWithTitleRes(key, R.drawable.ic_edit_stockhide, R.string.s_item_hidden);
            }
            else if ("#anyapp".equals(key))
            {
                view.bindWithTitleRes(key, android.R.drawable.sym_def_app_icon, R.string.s_item_anyapp);
            }
            else
            {
                // Same icon and label lookup, with the same fallbacks, as in MultiSelectAdapter.
                AppInfoCache appInfo = StrAppSelectorView.this.appInfo;
                AppInfoCache fallbackAppInfo = StrAppSelectorView.this.fallbackAppInfo;
                Drawable appIcon;
                if (fallbackAppInfo == null)
                {
                    appIcon = appInfo.getIcon(key);
                }
                else
                {
                    // Prefer an icon already cached, else load it via the fallback
                    appIcon = appInfo.iconCache.get(key);
                    if (appIcon == null) { appIcon = fallbackAppInfo.getIcon(key); }
                }
                if (appIcon == null)
                {
                    appIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                CharSequence appLabel = appInfo.getLabel(fallbackAppInfo, key);
                if (appLabel == null)
                {
                    appLabel = AppInfoCache.getActivityPart(key);
                    if (appLabel == null || appLabel.length() <= 0) { appLabel = AppInfoCache.getPackagePart(key); }
                }
                view.bindWithDrawable(appIcon, appLabel.toString(), key);
            }
            view.setClickable(false);
            return view;
        }
    }

    /**
     * Shows the apps with checkboxes, so that several can be selected.
     * @param listener is kept as the selection listener.
     */
    public void setMultiSelectMode(SelectionListener listener)
    {
        // The ll_retrieve layout shows while the adapter has no items, and item clicks go to an
        // AppItemClickListener that holds this view.
        this.selectionListener = listener;
        adapter = new MultiSelectAdapter(getContext());
        GridView gridView = (GridView)findViewById(R.id.gv_apps);
        gridView.setEmptyView((LinearLayout)findViewById(R.id.ll_retrieve));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AppItemClickListener(this));
    }

    /**
     * Shows the apps for selecting a single one.
     * @param listener is kept as the selection listener.
     */
    public void setSingleSelectMode(SelectionListener listener)
    {
        // Same setup as multi-select, but with the single-select adapter and a
        // SelectorItemClickListener.
        this.selectionListener = listener;
        adapter = new SingleSelectAdapter(getContext());
        GridView gridView = (GridView)findViewById(R.id.gv_apps);
        LinearLayout activityListHeader = (LinearLayout)findViewById(R.id.ll_retrieve);
        gridView.setEmptyView(activityListHeader);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new SelectorItemClickListener(this));
    }

    @Override // to unbind FallbackAppInfo
    public final void onDetachedFromWindow()
    {
        // Removing this view from the fallback cache's listeners on detach stops onAppInfoLoaded
        // calls reaching a detached view.
        if (fallbackAppInfo != null)
        {
            fallbackAppInfo.listeners.remove(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFinishInflate()
    {
        super.onFinishInflate();
    }
}
