package com.welralio.mictrigger;

// ShortcutSelectorView -> MainActivity
public final class ShortcutSelectorListener
implements StrShortcutSelectorView.OnShortcutSelectedListener {
    public final MainFragment controller;
    public final StrShortcutSelectorView shortcutView;
    public final MainActivityBase activity;
    /**
     * Only keeps the fragment, selector view and activity given here; all three stay fixed.
     */
    public ShortcutSelectorListener(final MainFragment c, final StrShortcutSelectorView shortcutView, final MainActivity activity) {
        this.controller = c;
        this.shortcutView = shortcutView;
        this.activity = activity;
    } // ShortcutSelectorListener ()
} // ShortcutSelectorListener
