/*
 * Handles four kinds of click on one captured target, which is cast according to kind. They are:
 * forwarding a step click to ActionHost, emptying the et_label field of a DVEditName, routing
 * page-grid tile clicks on a MainActivityBase, and resetting a StrPreferenceXSeekBar to its
 * clickDef value. The grid branch maps the tile index to the config button, the add button, the
 * end button or a page. For another page it switches currentPage and refreshes every MainFragment.
 * For the current page it leaves edit mode or offers an edit menu.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Click listener that dispatches by kind: calibration steps, clearing a
 * name label, page icon clicks and resetting a seek bar preference.
 */
public final class StepEraseTileResetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public StepEraseTileResetClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // How target is cast depends on kind, so a kind paired with a target of another type
        // throws ClassCastException.
        switch (kind) {
            case 0: {
                ActionHost.onStepClicked((ActionHost) target, view);
                break;
            }
            case 1: {
                final DVEditName editName = (DVEditName) target;
                EditText label = editName.findViewById(R.id.et_label);
                if (label != null) {
                    label.setText("");
                }
                break;
            }
            case 2: {
                final MainActivityBase mainActivity = (MainActivityBase) target;
                mainActivity.updateSystemBars();
                if (view instanceof ItemIconView) {
                    final int clickedIndex = ((ItemIconView) view).getTagId();
                    // The last index is always the config button; with getItemCount 7 that is
                    // index 6. With hasAddButton, index 5 is the add button. After that, index
                    // items.size() is the end button when hasEndButton is set, and the checks run
                    // in this order.
                    final boolean isConfigButton = (clickedIndex == (mainActivity.gridAdapter.getItemCount() - 1));
                    if (isConfigButton) {
                        mainActivity.openFragment(1, 0);
                    } else {
                        final boolean isAddButton = (mainActivity.gridAdapter.hasAddButton && clickedIndex == mainActivity.gridAdapter.getItemCount() - 2);
                        if (isAddButton) {
                            mainActivity.openFragment(2, 0);
                        } else if (mainActivity.gridAdapter.hasEndButton && clickedIndex == mainActivity.gridAdapter.items.size()) {
                            mainActivity.openFragment(1, 1);
                        } else {
                            // wasEditable ends up with the edit mode of the last MainFragment
                            // found, and every fragment that is in edit mode is switched out of
                            // it.
                            boolean wasEditable = false;
                            for (Fragment childFragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                if (childFragment == null) continue;
                                if (childFragment instanceof MainFragment) {
                                    final MainFragment mainFragment = (MainFragment) childFragment;
                                    wasEditable = mainFragment.mEditMode;
                                    if (wasEditable) {
                                        mainFragment.setEditMode(mainActivity, false);
                                    }
                                }
                            }
                            // Tapping the current page closes any popup. The edit menu is offered
                            // only when no fragment was in edit mode, so a tap while editing just
                            // ends edit mode.
                            final boolean isSelf = (clickedIndex == mainActivity.currentPage);
                            if (isSelf) {
                                MenuPopup.dismiss();
                                if (!wasEditable) {
                                    final MenuPopup.MenuListener cbPopupmenu = new EditModeMenuListener(mainActivity);
                                    // dx and dy are 0, so the menu's top-left sits on the tapped
                                    // tile.
                                    MenuPopup.showMenuAtOffset(mainActivity, view, mainActivity.anchorView, MenuPopup.singleItemList(mainActivity.getText(R.string.s_menu_editcurrentactions), R.drawable.ic_menu_editpanel, mainActivity.getColor(R.color.colorFloatingUIForeground)), cbPopupmenu, R.drawable.floating_list_background, 0, 0);
                                }
                            } else {
                                final int oldPage = mainActivity.currentPage;
                                mainActivity.currentPage = clickedIndex;
                                mainActivity.refreshHotkeys();
                                // Both the old and the new tile positions are notified, so each
                                // one rebinds with the new currentPage.
                                mainActivity.gridAdapter.host.notifyItemRangeChanged(oldPage, 1, null);
                                mainActivity.gridAdapter.host.notifyItemRangeChanged(clickedIndex, 1, null);
                                // Every MainFragment re-reads its title and panels for the new
                                // page.
                                for (Fragment childFragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    if (childFragment == null || !(childFragment instanceof MainFragment))
                                        continue;
                                    final MainFragment mainFragment = (MainFragment) childFragment;
                                    mainFragment.updateTitle(mainActivity);
                                    mainFragment.refreshAll(mainActivity);
                                }
                                // The page type comes from the entry of the page being left, or 0 when
                                // it has no entry.
                                final PageItem oldEntry = AppSettings.CommandRegistry.getCommand(oldPage);
                                mainActivity.applyTriggerState(oldEntry != null ? oldEntry.pageId : 0);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                StrPreferenceXSeekBar offsetSeekBar = (StrPreferenceXSeekBar) target;
                // Any kind other than 0, 1 and 2 treats target as the seek bar, and true is passed
                // along with the default value.
                offsetSeekBar.setValue(offsetSeekBar.clickDef, true);
            }
            break;
        }
    }
}
