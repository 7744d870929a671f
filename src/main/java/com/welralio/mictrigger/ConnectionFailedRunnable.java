/*
 * Runs after an Animaze connection attempt fails. While the dialog's tv_test button is disabled,
 * it shows a connection-failed snackbar and takes the dialog out of editing mode. In either case
 * it then stops the fragment's AnimazeClient and clears it.
 */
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
    DVANMws dialogView = view;
    if (!((TextView)dialogView.findViewById(R.id.tv_test)
                    ).isEnabled()
          ) {
      // Duration 0 is Snackbar.LENGTH_LONG.
      Snackbar.make(
          dialogView,
          owner.fragment.getString(
              R.string.snackbar_connectionfailed
          ) + " " + owner.fragment.getString(
              R.string.snackbar_checknetworkandanmwebsocketsettings
          ), 0
      ).show();
      dialogView.setEditing(false);
    }
    MainFragment fragment = owner.fragment;
    AnimazeClient client = fragment.animazePlugin;
    if (client != null) {
      client.stop();
      // After stop() the field is null, so running this task again finds no client and stops
      // nothing.
      fragment.animazePlugin = null;
    }
  }

}
