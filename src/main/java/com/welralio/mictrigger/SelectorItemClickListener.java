package com.welralio.mictrigger;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

public final class SelectorItemClickListener
        implements android.widget.AdapterView.OnItemClickListener {
    public final StrAppSelectorView selector;

    public SelectorItemClickListener(final StrAppSelectorView selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final void onItemClick(
            final AdapterView<?> parent, final View view,
            final int index, final long id) {
        final Object item = parent.getItemAtPosition(index);
        // Null and non-string items are ignored.
        if (! (item instanceof String)) {
            return;
        }
        final String name = (String) item;
        // Names starting with "#" are not moved between the caches.
        if (selector.loaded && name != null && (! name.startsWith("#"))) {
            // Move the cached label and icon of the selected application
            // from the fallback cache into the main cache.
            final AppInfoCache cache = selector.appInfo;
            final AppInfoCache fallbackCache = selector.fallbackAppInfo;
            if (fallbackCache != null) {
                final CharSequence value = fallbackCache.labelCache.get(name);
                if (value != null) {
                    final Drawable icon = fallbackCache.iconCache.get(name);
                    // The name leaves pendingNames in the same locked step that stores its label
                    // and icon in the main cache.
                    synchronized (cache.pendingNames) {
                        cache.pendingNames.remove(name);
                        cache.iconCache.put(name, icon);
                        cache.labelCache.put(name, value);
                    }
                    // Fallback entries are removed after the copy, outside the lock.
                    fallbackCache.labelCache.remove(name);
                    fallbackCache.iconCache.remove(name);
                }
            }
        }
        // The listener is told even when nothing was moved. It gets the key and label;
        // a null label is passed on.
        final StrAppSelectorView.SelectionListener listener = selector.selectionListener;
        if (listener != null) {
            final CharSequence text = selector.getLabelFor(name);
            listener.onAppSelected(name, text);
        }
    }
}
