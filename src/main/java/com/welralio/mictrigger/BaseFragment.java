/*
 * Base for the app's pages, tying each fragment to MainActivity for microphone control and window
 * padding. Pausing any page stops recording. Only the page tagged "0", or an untagged one,
 * remembers whether mode-0 listening was on, and on resume only that page restarts it and shows
 * the view returned by updateGridLayout. Notch padding is recomputed on resume and on every
 * configuration change.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
    public MainActivity mainActivity = null;
    /**
     * Bound to the main looper, so subclasses can post view updates from callbacks on other
     * threads.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is cached. Any other host leaves mainActivity null, so
        // getMainActivity falls back to getActivity.
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onPause() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Only the first page (tag "0") remembers whether listening should resume.
            if (mTag == null || mTag.equals("0")) {
                activity.startOnResume = activity.isRecording() && activity.audioMode == 0;
            }
            if (activity.recording) {
                activity.stopRecording();
            }
        }
        // Setting mCalled marks the lifecycle call as handled for Fragment's check that the
        // superclass method ran.
        mCalled = true;
    }

    @Override
    public void onResume() {
        mCalled = true;
        MainActivity activity = getMainActivity();
        if (activity != null) {
            boolean firstPage = mTag == null || mTag.equals("0");
            // updateGridLayout receives whether menuSize is 1. The view it returns is shown only
            // on the first page.
            View pvMouse = activity.updateGridLayout(AppSettings.AppearanceSettings.menuSize == 1);
            if (pvMouse != null) pvMouse.setVisibility(firstPage ? View.VISIBLE : View.GONE);
            if (firstPage && activity.startOnResume) {
                activity.startRecording(0);
            }
            applyPadding(activity);
        }
    }

    public abstract void refreshContent();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyPadding(getMainActivity());
    }

    public final void applyPadding(MainActivity activity) {
        if (this.mView == null) return;
        if (activity == null) return;
        int rotation = activity.getDisplayRotation();
        // A negative rotation leaves the current padding untouched.
        if (rotation < 0) return;
        Rect padding = new Rect(0, 0, 0, 0);
        int notchTop = AppSettings.AppearanceSettings.notchTop;
        // notchTop is scaled by density, e.g. 24 at density 2.75 gives 66 px. rotateRect then
        // adjusts the rect for the current rotation before it is applied.
        if (notchTop > 0) padding.top = (int) ((double) notchTop * activity.density);
        MiscUtils.rotateRect(rotation, padding);
        this.mView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public final MainActivity getMainActivity() {
        MainActivity a = this.mainActivity;
        if (a != null) return a;
        androidx.fragment.app.FragmentActivity w = getActivity();
        if (w == null || !(w instanceof MainActivity)) return null;
        return (MainActivity) w;
    }

    public final int resolveColor(int resId) {
        return getResources().getColor(resId, null);
    }
}
