/*
 * Routes a click to its ActionHost: kind 0 passes the clicked view to onNextClick, and any other
 * kind dismisses the host's dialog.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener
{
  public final int kind;
  public final ActionHost owner;

  public ClickDispatcher(ActionHost owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    if (kind == 0) {
      owner.onNextClick(v);
    } else {
      owner.dismissDialog();
    }
  }

}
