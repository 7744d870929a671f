/*
 * On dialog cancel, stops the indicator's animation and has MainFragment dismiss its dialog, the
 * same steps ClickDelegate kind 0 runs on click.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;
import android.widget.ImageView;

public final class IndicatorResetOnCancel implements DialogInterface.OnCancelListener
{
  public final MainFragment owner;
  public final ImageView indicator;

  public IndicatorResetOnCancel(
      MainFragment owner, ImageView indicator
  ) {
    this.owner = owner;
    this.indicator = indicator;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    MainFragment.toggleAnimation(indicator, false);
    owner.dismissDialog();
  }

}
