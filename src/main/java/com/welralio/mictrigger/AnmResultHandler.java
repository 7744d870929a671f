/*
 * Turns the payload returned by the ANM action editor into an ActionMessage stored as page
 * requestCode, and saves the payload's kind as custom_repeatms when no preset matches it. On every
 * path the dialog is closed, the editor view is detached, editingPanel is reset to 0 and the
 * panels refresh.
 */
package com.welralio.mictrigger;

/**
 * Receives the result of the ANM action editor: stores it as the page's
 * action, remembers a repeat interval that is not one of the presets and
 * closes the editor.
 */
public final class AnmResultHandler implements AnmActionView.OnActionChangeListener {

    public final MainFragment owner;
    public final String tag;
    public final AnmActionView actionView;
    public final int requestCode;

    public AnmResultHandler(
            MainFragment owner,
            String tag,
            AnmActionView actionView,
            int requestCode) {
        this.owner = owner;
        this.tag = tag;
        this.actionView = actionView;
        this.requestCode = requestCode;
    }

    @Override
    public void onAnmResponse(ActionMessage.MacroPayload result) {
        // Tear-down runs first so the dialog is closed and the view detached even when the early
        // return below is taken.
        owner.dismissDialog();
        owner.dialog = null;
        MainFragment.detachFromParent(actionView);

        final MainActivity mainActivity = owner.getMainActivity();
        if (mainActivity == null || result == null) {
            owner.editingPanel = 0;
            owner.refreshPanels(owner.getMainActivity());
            return;
        }

        final ActionMessage msg = new ActionMessage();
        msg.id = requestCode;
        msg.type = 64;
        // The seven fields are joined with backspace separators, for example kind 250, flags 3 and
        // values 1..5 become 250, 3, 1, 2, 3, 4, 5. values must hold at least five entries.
        msg.data = result.kind + "\b" + result.flags + "\b"
                + result.values[0] + "\b" + result.values[1] + "\b"
                + result.values[2] + "\b" + result.values[3] + "\b"
                + result.values[4];
        // Clears the two lowest flag bits.
        msg.flags &= ~3;
        msg.label = tag;
        msg.key = "#ANM";
        mainActivity.putPage(requestCode, msg);
        int repeatms = result.kind;
        boolean listed = false;
        for (Integer preset : actionView.restoreMsOptions()) {
            // The Integer preset is unboxed for the comparison, so equal numbers match even when
            // they are different Integer objects.
            if (preset != null && preset == repeatms) {
                listed = true;
                break;
            }
        }
        if (!listed) {
            mainActivity.prefs.edit().putInt("custom_repeatms", result.kind).apply();
        }
        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
