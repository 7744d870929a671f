/*
 * Applies a switch change on an item edit page to one of two AppSettings.CommandRegistry flags,
 * chosen by the page's tag id, and saves both flags. Edited labels are saved first through the
 * page listener's fragment. When a flag really changes, both preference keys are written and the
 * main activity refreshes its slot state.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final ItemEditPageView editPage;

    public ToggleCheckListener(final ItemEditPageView parent){
        this.editPage = parent;
    }
    @Override
    public void onCheckedChanged(final CompoundButton toggle, final boolean isChecked) {
        // Without a listener there is no fragment to reach, so the change is not applied.
        if(this.editPage.listener == null)
            return;
        SharedPreferences prefs;
        boolean changed = false;
        final int tagId = this.editPage.getTagId();
        final SettingsFragment.PagesFragment.PageListener pageListener = (SettingsFragment.PagesFragment.PageListener)this.editPage.listener;
        pageListener.fragment.saveEditedLabels();
        // tag -2 toggles the "showcalib" entry, tag -1 the "showadd" entry
        switch(tagId){
            case -2:{
                // Setting a flag to its current value leaves changed false, so nothing is written
                // or refreshed; other tag ids also change nothing.
                if(AppSettings.CommandRegistry.enabledFlag == isChecked)
                    break;
                AppSettings.CommandRegistry.enabledFlag = isChecked;
                changed = true;
                break;
            }
            case -1:{
                if(AppSettings.CommandRegistry.extendedLimit == isChecked)
                    break;
                AppSettings.CommandRegistry.extendedLimit = isChecked;
                changed = true;
                break;
            }
            default:{
                break;
            }
        }
        if(changed){
            prefs = pageListener.fragment.prefs;
            if(prefs != null){
                // Both keys are written together even if only one flag changed, and apply saves
                // them asynchronously.
                prefs.edit().putBoolean("showadd", AppSettings.CommandRegistry.extendedLimit)
                        .putBoolean("showcalib", AppSettings.CommandRegistry.enabledFlag)
                        .apply();
            }
            final MainActivityBase mainActivity = pageListener.fragment.getMainActivity();
            if(mainActivity != null)
                mainActivity.refreshSlotState();
        }
    }
}
