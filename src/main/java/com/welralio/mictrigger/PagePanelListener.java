/*
 * Menu listener that changes a page's type when a menu item is picked, then saves the command
 * registry and refreshes the activity and the page list. The clicked position is ignored because
 * the new type was fixed at construction.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class PagePanelListener implements MenuPopup.MenuListener {
    public final SettingsFragment.PagesFragment fragment;
    public final PageItem page;
    public final int newPageType;
    public final int pageIndex;

    public PagePanelListener(SettingsFragment.PagesFragment fragment, PageItem page, int newPageType, int pageIndex) {
        this.fragment = fragment;
        this.page = page;
        this.newPageType = newPageType;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onItemClick(View view, int position) {
        PageItem page = this.page;
        int previousId = page.pageId;
        page.pageId = this.newPageType;

        SettingsFragment.PagesFragment fragment = this.fragment;
        MainActivityBase activity = fragment.getMainActivity();
        // Only when the activity shows the page at pageIndex is its trigger state re-applied,
        // using the id from before the change.
        if (activity != null && activity.currentPage == pageIndex) {
            activity.applyTriggerState(previousId);
        }

        // Saving runs even when no activity is attached, so the changed page type is stored either
        // way.
        AppSettings.CommandRegistry.saveCommandIds(fragment.prefs);
        AppSettings.CommandRegistry.saveAllCommands(fragment.prefs);

        // The activity is fetched again here instead of reusing the earlier reference.
        MainActivityBase sidebar = fragment.getMainActivity();
        if (sidebar != null) {
            sidebar.refreshSlotState();
        }

        fragment.rebuildPageList();
    }

    @Override
    public final void onDismiss() {
    }
}
