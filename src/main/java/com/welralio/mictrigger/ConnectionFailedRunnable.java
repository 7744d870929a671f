package com.welralio.mictrigger;

import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

public final class ConnectionFailedRunnable implements Runnable
{
  public final DVANMws view;
  public final AnimazeConnectionCallback owner;

  public ConnectionFailedRunnable(
      AnimazeConnectionCallback owner, DVANMws view
  ) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final void run() {
    AnimazeConnectionCallback my = owner;
    DVANMws dialogView = view;
    // The snackbar and the end of editing happen only while tv_test is disabled; stopping the
    // client below runs in every case.
    if (!((TextView)dialogView.findViewById(R.id.tv_test)
                    ).isEnabled()
          ) {
      Snackbar.make(
          dialogView,
          my.activity.H(
              R.string.snackbar_connectionfailed
          ) + " " + my.activity.H(
              R.string.snackbar_checknetworkandanmwebsocketsettings
          ), 0
      ).k();
      dialogView.setEditing(false);
    }
    MainFragment fragment = my.activity;
    AnimazeClient cli = fragment.animazePlugin;
    // Stop the plugin client before dropping the reference so it is not left running unreferenced.
    if (cli != null) {
      cli.stop();
      fragment.animazePlugin = null;
    }
  }

}
