/*
 * Handles long presses on page tiles. Pressing a page tile selects that page, rebinds the old and
 * new tiles, retitles each MainFragment and switches edit mode. onTileLongPress runs for every
 * ItemIconView, including the trailing tiles that are then rejected. Views that are not
 * ItemIconView return false.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MainActivityBase owner;
    public ItemLongClickListener(MainActivityBase owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivityBase mainActivityBase = this.owner;
        boolean changed = false;
        if (view instanceof ItemIconView) {
            mainActivityBase.onTileLongPress();
            int tagId = ((ItemIconView) view).getTagId();
            // The last item, the second-last item when hasSecondLastTile is set, and the add tile
            // at index extraPanels.size() when hasAddTile is set all return false. Example: with 5
            // items and hasSecondLastTile set, ids 4 and 3 are rejected and ids 0 to 2 continue.
            if (tagId != mainActivityBase.gridAdapter.getItemCount() - 1 && (!mainActivityBase.gridAdapter.hasSecondLastTile || tagId != mainActivityBase.gridAdapter.getItemCount() - 2)) {
                MainActivityBase.PageAdapter pageAdapter = mainActivityBase.gridAdapter;
                if (pageAdapter.hasAddTile && tagId == pageAdapter.extraPanels.size()) {
                    return changed;
                }
                boolean wasEditing = false;
                // Every editing MainFragment is switched out of edit mode, but wasEditing ends up
                // holding the state of the last MainFragment in the list.
                for (androidx.fragment.app.Fragment fragment : mainActivityBase.getSupportFragmentManager().getFragments()) {
                    if (fragment != null && (fragment instanceof MainFragment)) {
                        MainFragment mainFragment = (MainFragment) fragment;
                        wasEditing = mainFragment.mEditMode;
                        if (wasEditing) {
                            mainFragment.setEditMode(mainActivityBase, false);
                        }
                    }
                }
                MenuPopup.dismiss();
                MainActivityBase.PageAdapter gridAdapter = mainActivityBase.gridAdapter;
                // changed becomes true only when a page other than the current one is pressed. The
                // previous and new positions are both notified so that both tiles rebind.
                if (tagId != mainActivityBase.currentPage) {
                    changed = true;
                }
                if (changed) {
                    int previousPage = mainActivityBase.currentPage;
                    mainActivityBase.currentPage = tagId;
                    gridAdapter.mObservable.notifyItemRangeChanged(previousPage, 1, null);
                    mainActivityBase.gridAdapter.mObservable.notifyItemRangeChanged(tagId, 1, null);
                    for (androidx.fragment.app.Fragment fragment : mainActivityBase.getSupportFragmentManager().getFragments()) {
                        if (fragment != null && (fragment instanceof MainFragment)) {
                            ((MainFragment) fragment).updateTitle(mainActivityBase);
                        }
                    }
                }
                // If no fragment was editing, every MainFragment enters edit mode; if one was,
                // edit mode stays off and refreshFragments runs instead.
                if (!wasEditing) {
                    for (androidx.fragment.app.Fragment fragment : mainActivityBase.getSupportFragmentManager().getFragments()) {
                        if (fragment != null && (fragment instanceof MainFragment)) {
                            ((MainFragment) fragment).setEditMode(mainActivityBase, true);
                        }
                    }
                } else {
                    mainActivityBase.refreshFragments();
                }
                // A handled page tile always consumes the long press, even when the page did not
                // change.
                return true;
            }
            return changed;
        }
        return changed;
    }
}
