/*
 * Stores a shortcut returned by another app's activity in the panel slot being edited. When the
 * result is RESULT_OK and carries data, its shortcut intent and name become an ActionMessage,
 * saved as a page keyed by the editing panel and slot. Editing is then reset and the panels
 * redrawn, whether or not a shortcut came back.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.welralio.mictrigger.ActionMessage;
import com.welralio.mictrigger.MainActivityBase;
import com.welralio.mictrigger.MainFragment;
import com.welralio.mictrigger.PanelViews;

/**
 * Result of the fragment's launcher: a shortcut made by another app's create-shortcut activity is
 * stored in the panel slot being edited. Editing ends either way.
 */
public final class LaunchResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainFragment fragment;

    public LaunchResultCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        MainFragment f = this.fragment;
        MainActivityBase activity = f.getMainActivity();
        // A null result gives null data, so the check below skips it without a
        // NullPointerException.
        Intent data = result == null ? null : result.getData();
        if (activity != null && data != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            if (shortcut != null) {
                int key = PanelViews.getSettingFlag(f.editingPanel, f.mEditSlot);
                // A missing name is stored as an empty string, while a missing shortcut intent
                // stores nothing.
                activity.putPage(key, ActionMessage.fromIntent(key, name == null ? "" : name, shortcut, true));
            }
        }
        // This also runs for cancelled or failed results, and refreshPanels may then receive a
        // null activity.
        f.editingPanel = 0;
        f.refreshPanels(activity);
    }
}
