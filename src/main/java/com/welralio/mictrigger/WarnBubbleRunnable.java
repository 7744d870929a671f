/*
 * Shows a warning balloon with a given message below a parent view, built from the warning balloon
 * layout and shown through MenuPopup when the runnable is run.
 */
package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class WarnBubbleRunnable implements Runnable {
    public final MainFragment fragment;
    public final boolean warn;
    public final int messageRes;
    public final View parent;
    public WarnBubbleRunnable(MainFragment fragment, int messageRes, ViewGroup parent) {
        this.fragment=fragment;
        // Always true here, so run always uses the warning layout.
        warn=true;
        this.messageRes=messageRes;
        this.parent=parent;
    }
    @Override
    public final void run() {
        // Uses the fragment's activity for inflation; the balloon is inflated with no parent
        // because MenuPopup places it.
        LayoutInflater inflater = LayoutInflater.from(fragment.getMainActivity());
        EmptyViewListener listener = null;
        TextView balloon = (TextView) inflater.inflate(warn ?
                R.layout.fukidashi_nodir_warn :
                R.layout.fukidashi_nodir,
                null);
        balloon.setText(messageRes);
        // The listener passed is null, so the popup reports no clicks or dismissal back.
        MenuPopup.showMenuBelow(balloon,listener,parent,fragment.mView,0,0);
    }
}
