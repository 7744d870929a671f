package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a text bubble below the given parent view.
 */
public final class WarnBubbleRunnable implements Runnable {
    public final MainFragment activity;
    public final boolean warn;
    public final int messageRes;
    public final View parent;
    public WarnBubbleRunnable(MainFragment a, int m, ViewGroup v) {
        activity=a;
        // The constructor always sets warn, so only the warning layout is used.
        warn=true;
        messageRes=m;
        parent=v;
    }
    @Override
    public final void run() {
        MainFragment self = activity;
        LayoutInflater inflater = LayoutInflater.from(self.getMainActivity());
        // A null listener gives the bubble no click action.
        EmptyViewListener listener = null;
        TextView balloon = (TextView) inflater.inflate(warn ?
                R.layout.fukidashi_nodir_warn :
                R.layout.fukidashi_nodir,
                null);
        balloon.setText(messageRes);
        MenuPopup.showMenuBelow(balloon,listener,parent,self.N,0,0);
    }
}
