/*
 * Handles taps in two unrelated grids, told apart by kind. For kind 0 the target is a pages
 * settings fragment: the tapped image's Integer tag is the new option, the parent grid's Integer
 * tag names a command in AppSettings.CommandRegistry, and a changed value is stored, saved and the
 * page list rebuilt. For other kinds the target is a shortcut selector view: the chosen
 * ShortcutInfo becomes an action in the slot being edited when it has a class name, or else is
 * launched through the owning fragment's activity launcher.
 */
package com.welralio.mictrigger;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Shared OnItemClickListener for the page option grids of the pages
 * settings (kind 0) and for the shortcut selector (other kinds).
 */
public final class PageClickListener implements AdapterView.OnItemClickListener { 
	
    public final int kind;
    public final Object target;

    public PageClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

	@Override
	public final void onItemClick(AdapterView parent, View view, int  position, long id) {
        switch (kind) {
            case 0:
                SettingsFragment.PagesFragment frag = (SettingsFragment.PagesFragment) target;
                if (view == null) {
                    return;
                }
                // Runs on every non-null tap, before any save or rebuild of the page list.
                frag.saveEditedLabels();
                if (view instanceof ImageView) {
                    ImageView img = (ImageView) view;
                    if (img.getTag() != null && img.getTag() instanceof Integer) {
                        int option = ((Integer) img.getTag()).intValue();
                        // A StrTagGridView parent sets gridOption and a StrTagPatternView parent
                        // sets patternOption; any other parent changes nothing.
                        if (parent != null && parent instanceof StrTagGridView) {
                            Object tag = ((StrTagGridView) parent).getTag();
                            if (tag != null && tag instanceof Integer) {
                                PageItem item = AppSettings.CommandRegistry.getCommand(((Integer) tag).intValue());
                                // Saving and rebuilding happen only on a real change; tapping the
                                // option already set, or a tag with no command, writes nothing.
                                if ( item != null && item.gridOption != option) {
                                    item.gridOption = option;
                                    AppSettings.CommandRegistry.saveAllCommands(frag.prefs);
                                    frag.rebuildPageList();
                                }
                            }
                        } else if (parent != null && parent instanceof StrTagPatternView) {
                            Object tag = ((StrTagPatternView) parent).getTag();
                            if (tag != null && tag instanceof Integer) {
                                PageItem item = AppSettings.CommandRegistry.getCommand(((Integer) tag).intValue());
                                if ( item != null && item.patternOption != option) {
                                    item.patternOption = option;
                                    AppSettings.CommandRegistry.saveAllCommands(frag.prefs);
                                    frag.rebuildPageList();
                                }
                            }
                        }
                    }
                    // The popup closes for any ImageView tap, changed or not; a tap on another
                    // view type returns with the popup left open.
                    MenuPopup.dismiss();
                    return;
                }
                return;
            default:
                StrShortcutSelectorView selector = (StrShortcutSelectorView) target;
                Object selected = parent.getItemAtPosition(position);
                // Rows that are not ShortcutInfo, and a selector without a listener, are ignored.
                if ( ! (selected instanceof StrShortcutSelectorView.ShortcutInfo) ) {
                    return;
                }
                StrShortcutSelectorView.ShortcutInfo shortcut
                    = (StrShortcutSelectorView.ShortcutInfo)selected;
                StrShortcutSelectorView.OnShortcutSelectedListener listener
                    = selector.listener;
                if (listener == null) {
                    return;
                }
                // The listener must be a ShortcutSelectorListener; its owner, selector view and
                // action target drive the steps below.
                ShortcutSelectorListener callback = (ShortcutSelectorListener) listener;
                // A shortcut with a class name is stored in the slot, and one without is launched
                // instead; both paths first close the dialog, drop the fragment's dialog reference
                // and detach the selector view.
                if ( shortcut.className != null) {
                    Intent intent = shortcut.intent;
                    CharSequence label = shortcut.label;
                    MainFragment mf = callback.owner;
                    mf.dismissDialog();
                    callback.owner.dialog = null;
                    MainFragment.detachFromParent(callback.selectorView);
                    if (intent != null) {
                        MainFragment editing = callback.owner;
                        // The slot key comes from the panel being edited and the edit slot; a null
                        // label is stored as an empty string.
                        int slotKey = PanelViews.getSettingFlag(editing.editingPanel, editing.mEditSlot);
                        ActionMessage slot = ActionMessage.fromIntent(slotKey, (label == null ? "" : label).toString(), intent, true);
                        slot.className = shortcut.className;
                        callback.actionTarget.putPage(slotKey, slot);
                    }
                    MainFragment done = callback.owner;
                    // Clearing editingPanel before refreshPanels ends the edit, even when there
                    // was no intent and nothing was stored.
                    done.editingPanel = 0;
                    done.refreshPanels(done.getMainActivity());
                    return;
                }
                Intent intent = shortcut.intent;
                MainFragment mf = callback.owner;
                mf.dismissDialog();
                callback.owner.dialog = null;
                MainFragment.detachFromParent(callback.selectorView);
                BaseActivity activity = callback.owner.getMainActivity();
                if (activity != null) {
                    // launchState is set before launching, and only when the activity is present;
                    // editingPanel is left unchanged on this path.
                    activity.launchState = 1;
                }
                callback.owner.mActivityLauncher.launch(intent);
        }
        return;
	}
}
