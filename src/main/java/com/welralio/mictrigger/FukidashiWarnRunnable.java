/*
 * Posted to show an inline warning on an action view. When run, it sets the view's warning text to
 * the empty-action message and makes it visible; it does nothing if the view has no such child.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class FukidashiWarnRunnable implements Runnable {

    public final int resId;
    public final AnmActionView view;

    /*
        Allows to show a fukidashi view to inform post warning for the operation
    */
    public FukidashiWarnRunnable(@NonNull final AnmActionView target) {
        view = target;
        resId = R.string.snackbar_actionisempty;
    }

    @Override
    public final void run() {
        final TextView fukidashiWarn = view.findViewById(R.id.tv_fukidashiwarn);
        if (null == fukidashiWarn) return;
        fukidashiWarn.setText(resId);
        fukidashiWarn.setVisibility(View.VISIBLE);
    }

}
