package com.welralio.mictrigger;

import android.view.Gravity;
import android.view.View;

/**
 * App click listener, kind 1 (the only one): the calibration's voice-length heading offers the
 * lengths' hard defaults; recording stops first, as for the reset icon.
 */
public final class DefaultLengthsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DefaultLengthsClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ActionHost host = (ActionHost) target;
        BaseActivity activity = host.getMainActivity();
        if (activity != null && activity.isRecording()) {
            activity.stopRecording();
            host.updateViews(activity);
        }
        MenuPopup.showMenuAnchored(view.getContext(), view, host.rootLayout, MenuPopup.singleItemList(host.getString(R.string.confirm_defaultlen), R.drawable.ic_menu_reset, 0), new SlotPresetPopupListener(host), Gravity.TOP | Gravity.LEFT);
    }
}
