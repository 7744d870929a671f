/*
 * Cancel listener with two roles chosen by kind. Kind 0 dismisses the confirm dialog held by a
 * DVVTSws if it is showing. Any other kind clears the shared MenuPopup.currentDialog and then
 * notifies a MenuListener; target is cast according to kind.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener
{
  public final int kind;
  public final Object target;

  public DialogCancelHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    switch (kind) {
      case 0: {
        DVVTSws settings = ((DVVTSws)target);
        Dialog confirmDlg = settings.dialog;
        // A dialog that is null or already hidden is left alone.
        if (confirmDlg != null && confirmDlg.isShowing()) {
          settings.dialog.dismiss();
        }
        break;
      }
      default: {
        MenuPopup.MenuListener listener = ((MenuPopup.MenuListener)target);
        // The shared MenuPopup.currentDialog is cleared before the listener runs, so
        // onDismiss already sees no current dialog.
        if (MenuPopup.currentDialog != null) {
          MenuPopup.currentDialog = null;
        }
        // A null listener is allowed; the shared dialog is cleared regardless.
        if (listener != null) {
          listener.onDismiss();
        }
      }
    }
  }

}
