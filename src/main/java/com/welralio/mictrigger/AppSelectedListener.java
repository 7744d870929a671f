/*
 * Receives the app picked in the selector dialog and closes and detaches that dialog. For a
 * non-empty package/activity string, it stores a launch intent as the page for the panel slot
 * being edited. It then resets the editing panel and refreshes the listen state.
 */
package com.welralio.mictrigger;

import android.content.Intent;

public final class AppSelectedListener implements StrAppSelectorView.SelectionListener {

    public final MainFragment fragment;
    public final StrAppSelectorView appSelector;
    public final MainActivityBase activity;

    public AppSelectedListener(MainFragment fragment, StrAppSelectorView appSelector, MainActivity activity) {
        this.fragment = fragment;
        this.appSelector = appSelector;
        this.activity = activity;
    }

    @Override
    public void onAppSelected(final String packAct, final CharSequence appName) {
        // Teardown comes first, so a cancel (null or empty packAct) still closes and detaches the
        // selector before the early return.
        fragment.dismissDialog();
        fragment.dialog = null;
        MainFragment.detachFromParent(appSelector);

        if (null == packAct || packAct.length() <= 0) return;       // canceled
        // normal activity found, do Intent up
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        // packAct holds both the package and the activity, and AppInfoCache splits it.
        intent.setClassName(AppInfoCache.getPackagePart(packAct),
                AppInfoCache.getActivityPart(packAct));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The key is built from the panel and slot being edited; editingPanel is reset to 0 only
        // after it has been used here.
        final int key = PanelViews.getSettingFlag(fragment.editingPanel, fragment.mEditSlot);
        final CharSequence viewLabel = (null != appName ? appName : "");
        ActionMessage page = ActionMessage.fromIntent(key,
                viewLabel.toString(), intent, false);
        activity.putPage(key, page);
        fragment.editingPanel = 0;
        fragment.refreshListenState();
    }
}
