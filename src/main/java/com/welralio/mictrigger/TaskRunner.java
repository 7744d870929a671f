package com.welralio.mictrigger;

import android.widget.TextView;

public final class TaskRunner implements Runnable
{
  public final int kind;
  public final Object arg;
  public final Object target;

  public TaskRunner(Object t, int k, Object a1) {
    this.kind = k;
    this.target = t;
    this.arg = a1;
  }

  @Override
  public final void run() {
    Object target_2 = target;
    Object arg_2 = arg;
    switch (kind) {
      case 0: {
        DVVTSws settingsView = ((DVVTSws)target_2);
        TextView tv1 = ((TextView)arg_2);
        DVVTSws.searchVts(
            settingsView, tv1
        );
        break;
      }
      case 1: {
        ConsentFormDismissedListener consentCb = ((ConsentFormDismissedListener)target_2);
        Runnable task = ((Runnable)arg_2);
        consentCb.owner.a(task);
        break;
      }
    }
  }

}
