/*
 * Handles taps in an app list: a tapped String key is toggled in the multi-select adapter's
 * selectedKeys when selection is enabled, and is then passed with its label to the selector's
 * SelectionListener. Items that are not Strings are ignored entirely, and no listener call is made
 * for them.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashSet;

public final class AppItemClickListener implements AdapterView.OnItemClickListener
{
  public final StrAppSelectorView view;

  public AppItemClickListener(StrAppSelectorView view) {
    this.view = view;
  }

  @Override
  public final void onItemClick(
      AdapterView<?> parent, View v, int index, long id
  ) {
    StrAppSelectorView selector = view;
    Object item = parent.getItemAtPosition(index);
    if (item instanceof String) {
      String key = (String)item;
      if (selector.selectionEnabled) {
        StrAppSelectorView.AppListAdapter ad = selector.adapter;
        if (ad instanceof StrAppSelectorView.MultiSelectAdapter) {
          StrAppSelectorView.MultiSelectAdapter multiAd
              = (StrAppSelectorView.MultiSelectAdapter)ad;
          // A key already in the set is removed and any other key is added, so each tap flips it;
          // the HashSet holds a key at most once.
          boolean contains = multiAd.selectedKeys.contains(key);
          HashSet<String> selectedKeys = multiAd.selectedKeys;
          if (contains) {
            selectedKeys.remove(key);
          } else {
            selectedKeys.add(key);
          }
          // Rows are told to rebind so they reflect the updated set; other adapter types skip both
          // the toggle and this refresh.
          selector.adapter.notifyDataSetChanged();
        }
      }
      StrAppSelectorView.SelectionListener l
          = selector.selectionListener;
      // The listener hears every String click, whether or not selection is enabled.
      if (l != null) {
        CharSequence label = selector.getLabelFor(key);
        l
            .onAppSelected(key, label);
      }
    }
  }

}
