// Stand-in for com.google.android.material.snackbar.BaseTransientBottomBar (Material, an AAR):
// the bar view (getView(); its child 0 is the content) is added at the bottom of the parent
// that Snackbar found, shown for its duration, one bar at a time. dispatchDismiss(event) takes the
// bar away (event BaseCallback.DISMISS_EVENT_*).
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseTransientBottomBar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    /** The dismiss events of BaseCallback. */
    public abstract static class BaseCallback<B> {
        public static final int DISMISS_EVENT_SWIPE = 0;
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static BaseTransientBottomBar shown;

    public final FrameLayout view;
    private final ViewGroup parent;
    private final int duration;
    private final Runnable timeout = this::dismissNow;

    protected BaseTransientBottomBar(ViewGroup parent, View content, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new FrameLayout(parent.getContext());
        view.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        view.addView(content);
    }

    public View getView() {
        return view;
    }

    /** Shown and dismissed on the main thread, whichever thread asks, as the library does. */
    public void show() {
        HANDLER.post(() -> {
            if (shown != null && shown != this) shown.dismissNow();
            shown = this;
            if (view.getParent() == null) {
                parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            HANDLER.removeCallbacks(timeout);
            if (duration != LENGTH_INDEFINITE) {
                HANDLER.postDelayed(timeout, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
            }
        });
    }

    public void dispatchDismiss(int event) {
        HANDLER.post(this::dismissNow);
    }

    private void dismissNow() {
        HANDLER.removeCallbacks(timeout);
        if (view.getParent() == parent) parent.removeView(view);
        if (shown == this) shown = null;
    }
}
