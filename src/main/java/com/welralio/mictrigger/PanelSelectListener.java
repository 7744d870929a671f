/*
 * Creates a page from a panel chooser entry and adds it to the command registry. Any open popup is
 * dismissed and edited labels are saved first, even when the entry maps to no type. The title is
 * then made unique, and the ids and commands are written to preferences before the activity and
 * page list refresh.
 */
package com.welralio.mictrigger;

import android.app.Dialog;

// Panel chooser callback that adds a new page of the chosen type (optionally
// flagged), giving it a unique title by appending " 2", " 3", ... if needed,
// then saves the pages and refreshes the activity and the page list.
public final class PanelSelectListener implements Popup4Panels.PanelClickListener {
    public final SettingsFragment.PagesFragment fragment;
    public final boolean sticky;

    public PanelSelectListener(SettingsFragment.PagesFragment pagesFragment, boolean sticky) {
        this.fragment = pagesFragment;
        this.sticky = sticky;
    }

    @Override
    public final void onPanelClick(int pageType) {
        SettingsFragment.PagesFragment pagesFragment = this.fragment;
        boolean sticky = this.sticky;
        Dialog dialog = MenuPopup.currentDialog;
        if (dialog != null && dialog.isShowing()) {
            MenuPopup.currentDialog.dismiss();
        }
        pagesFragment.saveEditedLabels();
        // Map the chooser entry to a page type.
        switch (pageType) {
            // Entries 1 to 6 give types 1, 4, 0, 5, 2 and 3; other entries give -1, which adds
            // nothing.
            case 1:
                pageType = 1;
                break;
            case 2:
                pageType = 4;
                break;
            case 3:
                pageType = 0;
                break;
            case 4:
                pageType = 5;
                break;
            case 5:
                pageType = 2;
                break;
            case 6:
                pageType = 3;
                break;
            default:
                pageType = -1;
                break;
        }
        if (pageType >= 0) {
            PageItem item = PageItem.createPage(pageType, pagesFragment.getResources());
            // The sticky option sets bit 0 of gridSelection and keeps the other bits.
            if (sticky) {
                item.gridSelection |= 1;
            }
            String title = item.title;
            if (title == null) {
                title = "";
            }
            // Suffixes count up from 2 to the first free name: if Page and Page 2 exist, the title
            // becomes Page 3. A null title is treated as empty, which gives a bare
            // space-and-number name.
            if (AppSettings.CommandRegistry.hasCommandNamed(title)) {
                int n = 2;
                while (AppSettings.CommandRegistry.hasCommandNamed(title + " " + n)) {
                    n++;
                }
                title = title + " " + n;
            }
            item.title = title;
            AppSettings.CommandRegistry.addCommand(item);
            AppSettings.CommandRegistry.saveCommandIds(pagesFragment.prefs);
            AppSettings.CommandRegistry.saveAllCommands(pagesFragment.prefs);
            BaseActivity mainActivity = pagesFragment.getMainActivity();
            if (mainActivity != null) {
                mainActivity.refreshSlotState();
            }
            pagesFragment.rebuildPageList();
        }
    }

}
