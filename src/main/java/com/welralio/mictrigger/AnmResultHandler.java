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
        // The editor is closed and detached before the null check, so a missing result or activity
        // still leaves no dialog behind.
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
        // Fields are joined with backspace separators, and args needs at least five entries. For
        // example, repeatMs 500 and action 3 give "500\b3\b" followed by the five args.
        msg.jsonWrapper = result.repeatMs + "\b" + result.action + "\b"
                + result.args[0] + "\b" + result.args[1] + "\b"
                + result.args[2] + "\b" + result.args[3] + "\b"
                + result.args[4];
        // Clears the two lowest flag bits and keeps the rest.
        msg.flags &= ~3;
        msg.tag = tag;
        msg.source = "#ANM";
        mainActivity.putPage(requestCode, msg);
        int repeatms = result.repeatMs;
        boolean listed = false;
        for (Integer preset : actionView.getRepeatIntervals()) {
            // Null presets are skipped, and the comparison unboxes, so equal values match whatever
            // Integer instances the presets are.
            if (preset != null && preset == repeatms) {
                listed = true;
                break;
            }
        }
        // Only an interval missing from the presets is stored, and it replaces any earlier custom
        // value.
        if (!listed) {
            mainActivity.prefs.edit().putInt("custom_repeatms", result.repeatMs).apply();
        }
        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
