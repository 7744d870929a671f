/*
 * Receives events from the ObsController that tests OBS websocket settings entered in a DVOBSws
 * dialog, and reports the outcome as a snackbar on that view. onFailure stores in
 * owner.testSucceeded whether the client ended up connected, builds a success or failure text with
 * a reason, disconnects and clears owner.testClient, and posts ObsTestResultRunnable.
 * onConnectedChanged handles a disconnect that follows no success in the same way, posting
 * ObsTestEndedRunnable. Both act only while owner.dialog is showing; streaming, scene and
 * disconnect events are ignored.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public final class ConnectionTestCallback implements ObsController.ObsCallback
{
  public final DVOBSws view;
  public final MainFragment owner;

  public ConnectionTestCallback(
      MainFragment owner, DVOBSws view
  ) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final void onConnectedChanged(boolean connected) {
    DVOBSws dialogView = view;
    // testSucceeded is set by onFailure to the connection state, so after a test that ended
    // connected a later disconnect shows no failure snackbar. The tv_test button must also be
    // disabled and the dialog still showing.
    if (!owner.testSucceeded
          && !connected
          && !((TextView)dialogView.findViewById(R.id.tv_test)).isEnabled()) {
      Dialog dialog = owner.dialog;
      if (dialog != null && dialog.isShowing()) {
        CharSequence snackMsg = owner.getString(
            R.string.snackbar_checknetworkandobswebsocketsettings
        );
        CharSequence pre = owner.getString(
            R.string.snackbar_connectionfailed
        );
        // A null or empty hint leaves only the prefix, with no trailing space.
        CharSequence text = snackMsg != null && snackMsg.length() > 0
            ? pre + " " + snackMsg
            : pre;
        Snackbar.make(
            dialogView, text, 0
        ).show();
        // The test client is disconnected and cleared here, so a later event finds testClient null
        // and disconnects nothing.
        ObsController controller = owner.testClient;
        if (controller != null) {
          controller.disconnect();
          owner.testClient = null;
        }
        owner.handler.post(new ObsTestEndedRunnable(
            4, dialogView
        ));
      }
    }
  }

  @Override
  public final void onStreamingChanged(boolean streaming) {
    // Nothing.
  }

  @Override
  public final void onSceneSwitched(String sceneName) {
    // Nothing.
  }

  @Override
  public final void onFailure(
      ObsController client, String message, Throwable ex
  ) {
    CharSequence addMsg = message;
    Dialog dialog = owner.dialog;
    if (dialog != null && dialog.isShowing()) {
      boolean connected = client.connected;
      // Recorded before the message is built; onConnectedChanged reads it to suppress a failure
      // message after a successful test.
      owner.testSucceeded = connected;
      if (!connected) {
        // Reason when not connected: a timeout, or an ExecutionException whose cause is a
        // ConnectException or UnknownHostException, gets the check-network-and-settings hint. Any
        // other failure keeps the given message, or the unknown-reason text when that message is
        // null or empty.
        if (!(ex instanceof TimeoutException)) {
          boolean execution = ex instanceof ExecutionException;
          // Example: an ExecutionException wrapping UnknownHostException fails the second clause
          // and takes the else branch with the settings hint; a plain IOException passes both
          // clauses and keeps the message.
          if ((!execution || ex.getCause() == null
                    || !(ex.getCause() instanceof ConnectException))
                && (!execution || ex.getCause() == null
                    || !(ex.getCause() instanceof UnknownHostException))) {
            if (message == null || message.length() <= 0) {
              addMsg = owner.getString(
                  R.string.snackbar_unknownreason
              );
            }
          } else {
            addMsg = owner.getString(
                R.string.snackbar_checknetworkandobswebsocketsettings
            );
          }
        } else {
          addMsg = owner.getString(
              R.string.snackbar_checknetworkandobswebsocketsettings
              );
        }
      } else {
        // A connected result shows only the success text, with no reason appended.
        addMsg = null;
        message = null;
      }
      DVOBSws dialogView = view;
      // The prefix follows testSucceeded, which was just set from client.connected.
      CharSequence pre = owner.getString(
          owner.testSucceeded
          ? R.string.snackbar_connectionsuccessful
          : R.string.snackbar_connectionfailed
      );
      CharSequence text = addMsg != null && addMsg.length() > 0
          ? pre + " " + addMsg
          : pre;
      Snackbar.make(
          dialogView, text, 0
      ).show();
      ObsController controller = owner.testClient;
      if (controller != null) {
        controller.disconnect();
        owner.testClient = null;
      }
      // Both outcomes end by disconnecting and posting a task to the dialog view, here
      // ObsTestResultRunnable with 3 instead of ObsTestEndedRunnable with 4.
      owner.handler.post(new ObsTestResultRunnable(
          3, dialogView
      ));
    }
  }

  @Override
  public final void onDisconnected() {
    // Nothing.
  }

}
