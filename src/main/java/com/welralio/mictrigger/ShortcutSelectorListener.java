/*
 * Keeps the main fragment, the shortcut selector view and the activity for use when a shortcut is
 * chosen; the activity is received as MainActivity but stored as MainActivityBase.
 */
package com.welralio.mictrigger;

// ShortcutSelectorView -> MainActivity
public final class ShortcutSelectorListener
implements StrShortcutSelectorView.OnShortcutSelectedListener {
    public final MainFragment owner;
    public final StrShortcutSelectorView selectorView;
    public final MainActivityBase actionTarget;
    public ShortcutSelectorListener(final MainFragment owner, final StrShortcutSelectorView shortcutView, final MainActivity activity) {
        this.owner = owner;
        this.selectorView = shortcutView;
        this.actionTarget = activity;
    } // ShortcutSelectorListener ()
} // ShortcutSelectorListener
