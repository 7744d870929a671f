// Stand-in for com.google.android.material.snackbar.Snackbar (Material, an AAR): a message, with an
// action button that the caller may show (hasAction), at the bottom of the window content
// that holds the given view.
package com.google.android.material.snackbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar extends BaseTransientBottomBar {
    public boolean hasAction;

    private Snackbar(ViewGroup parent, SnackbarContentLayout content, int duration) {
        super(parent, content, duration);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        SnackbarContentLayout content = new SnackbarContentLayout(parent.getContext());
        content.getMessageView().setText(text);
        return new Snackbar(parent, content, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /** The window's content frame above the view, else the topmost FrameLayout above it. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) return (ViewGroup) v;
                fallback = (ViewGroup) v;
            }
        }
        if (fallback == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return fallback;
    }
}
