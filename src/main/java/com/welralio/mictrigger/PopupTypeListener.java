/*
 * Menu listener for a page's options that opens a second popup, chosen by the clicked position and
 * anchored at the clicked view. Position 3 opens a connection-type panel. Position 2 opens a color
 * pattern grid built for the page's registered command. Every other position opens a tag grid.
 * Both grid popups carry the page index as their tag and share the fragment's click handler.
 */
package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

public final class PopupTypeListener implements MenuPopup.MenuListener {
    public final SettingsFragment.PagesFragment fragment;
    public final int pageIndex;

    public PopupTypeListener(SettingsFragment.PagesFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onItemClick(View anchor, int position) {
        SettingsFragment.PagesFragment fragment = this.fragment;
        if (position == 3) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            @LayoutRes int resId = R.layout.popup_typepanels;
            Popup4Panels popup = (Popup4Panels) inflater.inflate(resId, null);
            popup.setTitleAndIcon(R.drawable.ic_menu_wifi, R.string.s_menu_connectiontype_short);
            // The listener gets the page index and anchor so the chosen type applies to this page.
            popup.setListener(new PanelActionListener(pageIndex, anchor, fragment));
            // The outer listener does nothing; the choice made in the panel is handled by the
            // PanelActionListener set above.
            MenuPopup.showMenuInGroup(popup, new NoOpPanelListener(), anchor, R.drawable.floating_list_background, 0, 0);
        } else if (position == 2) {
            PageItem command = AppSettings.CommandRegistry.getCommand(pageIndex);
            // With no command registered for this page index, nothing is shown.
            if (command != null) {
                LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
                @LayoutRes int resId = R.layout.popup_gridpattern;
                StrTagPatternView overlay = (StrTagPatternView) inflater.inflate(resId, null);
                int color = command.gridOption;
                // A gridOption of 0 falls back to the gray color resource.
                if (color == 0) {
                    color = fragment.getContext().getColor(R.color.colorGrayMat);
                }
                overlay.overlayColor = color;
                StrTagPatternView.PatternAdapter adapter = overlay.new PatternAdapter(overlay.getContext());
                // The adapter receives 28 entries: 0, then four loops over low values 1 to 6, each
                // with its own mask. Each of the first three loops is followed by a literal equal
                // to its mask with low value 7; for example, 16760839 is 7 | 0xC000 | 0xFF0000.
                adapter.add(0);

                int idx;
                // For example, idx 1 in this loop gives 1 | 0xC000 | 0xFF0000 = 16760833.
                for (idx = 1; idx < 7; idx++) {
                    adapter.add(idx | 0xC000 | 0xFF0000);
                }
                adapter.add(16760839);
                for (idx = 1; idx < 7; idx++) {
                    adapter.add(0x8000 | idx | 0xFF0000);
                }
                adapter.add(16744455);
                for (idx = 1; idx < 7; idx++) {
                    adapter.add(idx | 0x8000);
                }
                adapter.add(32775);
                for (idx = 1; idx < 7; idx++) {
                    adapter.add(idx | 0xC000);
                }
                overlay.setAdapter(adapter);
                // The page index travels as the view tag, so the shared itemClickListener can tell
                // which page a click belongs to.
                overlay.setTag(new Integer(pageIndex));
                overlay.setOnItemClickListener(fragment.pagesActionHandler);
                MenuPopup.showMenuInGroup(overlay, new NoOpPatternGridListenerWithDismiss(), anchor, R.drawable.floating_list_background, 0, 0);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            @LayoutRes int resId = R.layout.popup_gridtag;
            StrTagGridView popup = (StrTagGridView) inflater.inflate(resId, null);
            popup.setTagAdapter(2);
            // The tag grid uses the same page-index tag as the pattern grid, so the shared handler
            // finds the page the same way.
            popup.setTag(new Integer(pageIndex));
            popup.setOnItemClickListener(fragment.pagesActionHandler);
            MenuPopup.showMenuInGroup(popup, new NoOpPopupListenerWithDismiss(), anchor, R.drawable.floating_list_background, 0, 0);
        }
    }

    @Override
    public final void onDismiss() {
    }
}
