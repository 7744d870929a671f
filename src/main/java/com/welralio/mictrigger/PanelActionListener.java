/*
 * Changes the type of an existing page chosen from the panel chooser. The chooser entry is mapped
 * to a page type. If the new type differs from the page's current type, every non-extended action
 * in the page is checked against what the new type can hold. Any conflict shows a one-item
 * confirmation popup carrying a PagePanelListener with the page, new type and index. With no
 * conflict the type is applied at once, the registry is persisted, and the activity and page list
 * are refreshed.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.view.View;

// Panel chooser callback for an existing page: changes the page type in place.
// If the page holds OBS (16), VTS (32) or ANM (64) actions the new type does
// not support, a confirmation popup is shown instead; otherwise the change is
// applied, saved and the activity and page list are refreshed.
public final class PanelActionListener implements Popup4Panels.PanelClickListener {
    public final SettingsFragment.PagesFragment fragment;
    public final int pageIndex;
    public final View anchorView;

    public PanelActionListener(int pageIndex, View view, SettingsFragment.PagesFragment pagesFragment) {
        this.fragment = pagesFragment;
        this.pageIndex = pageIndex;
        this.anchorView = view;
    }

    @Override
    public final void onPanelClick(int choice) {
        SettingsFragment.PagesFragment pagesFragment = this.fragment;
        int pageIndex = this.pageIndex;
        View view = this.anchorView;
        // No page at this index means nothing is done, and any open popup stays.
        PageItem item = AppSettings.CommandRegistry.getCommand(pageIndex);
        if (item != null) {
            Dialog dialog = MenuPopup.currentDialog;
            if (dialog != null && dialog.isShowing()) {
                MenuPopup.currentDialog.dismiss();
            }
            pagesFragment.saveEditedLabels();
            int pageType = -1;
            // Chooser entries 1 to 6 map to page types 1, 4, 0, 5, 2 and 3, so entry 2 gives type
            // 4; any other entry leaves -1 and nothing more happens.
            switch (choice) {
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
            }
            if (pageType >= 0) {
                pagesFragment.saveEditedLabels();
                // Picking the page's current type changes nothing.
                if (item.pageId != pageType) {
                    int size = item.pages.size();
                    boolean obs = PageItem.isObsPage(pageType);
                    boolean vts = PageItem.isVtsPage(pageType);
                    boolean anm = PageItem.isAnmPage(pageType);
                    // unsupported collects bits: 1 for OBS, 2 for VTS, 4 for ANM actions the new type
                    // cannot hold.
                    int unsupported = 0;
                    for (int j = 0; j < size; j++) {
                        int key = item.pages.keyAt(j);
                        // Extended keys are skipped, so their actions never block a type change.
                        if (!NoiseHistogram.isExtended(key)) {
                            ActionMessage actionSlotList = item.pages.valueAt(j);
                            if (actionSlotList != null) {
                                int slotType = actionSlotList.type;
                                if (!obs && slotType == 16) {
                                    unsupported |= 1;
                                }
                                if (!vts && slotType == 32) {
                                    unsupported |= 2;
                                }
                                if (!anm && slotType == 64) {
                                    unsupported |= 4;
                                }
                            }
                        }
                    }
                    // Only a lone VTS or a lone ANM conflict gets its own message; OBS alone or
                    // any mix, such as OBS plus VTS giving 3, shows the OBS message.
                    if (unsupported != 0) {
                        int messageRes = R.string.confirm_actionsrequireobs;
                        if (unsupported == 2) {
                            messageRes = R.string.confirm_actionsrequirevts;
                        } else if (unsupported == 4) {
                            messageRes = R.string.confirm_actionsrequireanm;
                        }
                        MenuPopup.showMenuAnchored(pagesFragment.requireContext(), view, pagesFragment.mView,
                                MenuPopup.singleItemList(pagesFragment.getString(messageRes), 0, pagesFragment.requireContext().getColor(R.color.colorFloatingUIAttention)),
                                new PagePanelListener(pagesFragment, item, pageType, pageIndex), 51);
                    } else {
                        // The old type is kept so applyTriggerState is told what the shown page
                        // was before the change; this runs only when the edited page is the
                        // current one.
                        int previousPageId = item.pageId;
                        item.pageId = pageType;
                        BaseActivity mainActivity = pagesFragment.getMainActivity();
                        if (mainActivity != null && mainActivity.currentPage == pageIndex) {
                            mainActivity.applyTriggerState(previousPageId);
                        }
                        // The id list is saved before the commands, then the activity's slot state
                        // and the page list are rebuilt.
                        AppSettings.CommandRegistry.saveCommandIds(pagesFragment.prefs);
                        AppSettings.CommandRegistry.saveAllCommands(pagesFragment.prefs);
                        BaseActivity mainActivity2 = pagesFragment.getMainActivity();
                        if (mainActivity2 != null) {
                            mainActivity2.refreshSlotState();
                        }
                        pagesFragment.rebuildPageList();
                    }
                }
            }
        }
    }
}
