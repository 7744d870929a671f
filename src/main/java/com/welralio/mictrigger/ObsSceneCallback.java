/*
 * Copies the filtered key and modifier lists from a source list adapter into the view's current
 * action when the menu closes, then refreshes the view; item clicks do nothing.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ObsSceneCallback implements MenuPopup.MenuListener {
    public final ObsActionView view;
    public final ObsActionView.SourceListAdapter listener;
    public ObsSceneCallback(ObsActionView v, ObsActionView.SourceListAdapter l) { view=v; listener=l; }
    @Override public final void onItemClick(View item, int index) {}
    @Override
    public final void onDismiss() {
        if (view.currentAction != null) {
            // Lists are collected only on dismiss, so choices made while the menu is open apply
            // all at once.
            view.currentAction.keys = listener.collectFiltered(1);
            view.currentAction.modifiers = listener.collectFiltered(2);
            view.refreshUi();
        }
    }
}
