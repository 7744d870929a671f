/*
 * Takes the VTS editor's result, closes the dialog, detaches the editor view and writes the page
 * under requestId into the activity. A status code of zero or below stores an UNSET message;
 * otherwise a VTS message stores status, retries, repeatMs and the joined arguments on separate
 * lines, in the order that VtsPayload reads back. A repeat interval that is not among the preset
 * delays is saved as custom_repeatms. Last, the editing panel is reset to 0 and the panels are
 * refreshed, even when the payload was null.
 */
package com.welralio.mictrigger;



// Listener for results from VTS settings
public final class VtsResultHandler implements VtsActionView.ActionListener {
    public final MainFragment controller;
    public final VtsActionView actionView;
    public final MainActivityBase activity;
    public final int requestId;
    public VtsResultHandler(final MainFragment c, final String hint, final VtsActionView actionView, final MainActivity activity, final int requestId) {
        this.controller = c;
        this.actionView = actionView;
        this.activity = activity;
        this.requestId = requestId;
        // The editor hands back the panel's current label until a key is tapped.
        actionView.selectedLabel = hint;
    } // VtsResultHandler ()
    @Override // ActionListener
    public final void onResult(final ActionMessage.VtsPayload payload, final String label) {
        (this.controller).dismissDialog();
        (this.controller).dialog = null;
        MainFragment.detachFromParent(this.actionView);
        final MainActivity activity = (this.controller).getMainActivity();
        if (null != activity && null != payload) {
            // statusCode reads the first argument, so a payload with no arguments gives -1 and
            // clears the page.
            final boolean remove = (payload).statusCode() <= 0;
            if (remove) {
                final ActionMessage msg = new ActionMessage();
                msg.id = this.requestId;
                msg.type = ActionMessage.MSG_TYPE_UNSET;
                msg.label = null;
                (this.activity).putPage(this.requestId, msg);
            }
            else {
                final String l = null != label ? label : "";
                final ActionMessage msg = new ActionMessage();
                msg.id = this.requestId;
                msg.type = ActionMessage.MSG_TYPE_VTS;
                final String[] args = (payload).args;
                final String joined = null != args && args.length > 0 ? MiscUtils.joinWithSectionSeparator(args) : "";
                // status, retries, repeatMs and arguments, one per line
                final String data = new StringBuilder().append((payload).status).append("\n")
                        .append((payload).retries).append("\n").append((payload).repeatMs).append("\n").append(joined).toString();
                // Clears the two low flag bits, which fromIntent uses to mark schedule (1) and
                // profile (2) intents.
                msg.flags &= ~3;
                msg.label = l;
                // The key is the fixed text #VTS, because this page has no component to key on.
                msg.key = "#VTS";
                msg.data = data;
                activity.putPage(this.requestId, msg);
            }
            // update delays
            final int repeatMs = (payload).repeatMs;
            boolean inPresets = false;
            for (final Object d : VtsActionView.getPresetDelays()) {
                final Integer delay = (Integer) d;
                // Comparing the Integer with an int unboxes it, so the values are compared, not
                // the references.
                if (null != delay && delay == repeatMs) {
                    inPresets = true;
                    break;
                }
            }
            // Example: a repeatMs of 750 that matches no preset is stored in the preferences as
            // the custom preset.
            if (!inPresets) { // add this value as custom preset from now on
                (activity.prefs).edit().putInt("custom_repeatms", (payload).repeatMs).apply();
            }
        }
        (this.controller).editingPanel = 0;
        (this.controller).refreshPanels(this.controller.getMainActivity());
    } // onResult ()
} // VtsResultHandler
