/*
 * Runs one of two deferred tasks chosen by kind: 0 calls DVVTSws.searchVts with a settings view
 * and a label TextView, and 1 passes a Runnable to the owner of a ConsentFormDismissedListener.
 * Any other kind does nothing.
 */
package com.welralio.mictrigger;

import android.widget.TextView;

public final class TaskRunner implements Runnable
{
  public final int kind;
  public final Object arg;
  public final Object target;

  /**
   * Argument order differs from field order: target comes first, then kind, then arg, and both
   * objects are cast by kind.
   */
  public TaskRunner(Object target, int kind, Object arg) {
    this.kind = kind;
    this.target = target;
    this.arg = arg;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        DVVTSws settingsView = ((DVVTSws)target);
        TextView searchLabel = ((TextView)arg);
        DVVTSws.searchVts(
            settingsView, searchLabel
        );
        break;
      }
      case 1: {
        ConsentFormDismissedListener consentCb = ((ConsentFormDismissedListener)target);
        Runnable task = ((Runnable)arg);
        consentCb.owner.a(task);
        break;
      }
    }
  }

}
