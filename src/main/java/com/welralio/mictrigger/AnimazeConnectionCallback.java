/*
 * Turns the AnimazeClient events of a connection test into feedback on the given view while the
 * fragment's dialog is showing. onError decides between success and failure by whether the client
 * is still open, shows a snackbar, stops the client and posts AnimazeTestDoneRunnable to the
 * fragment's handler. onClosed posts ConnectionFailedRunnable only when no success has been
 * recorded. The fragment's testSucceeded flag links the two paths: onError sets it on success, so
 * a later close stays silent.
 */
package com.welralio.mictrigger;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public final class AnimazeConnectionCallback
        implements AnimazeClient.Listener {
    public final MainFragment fragment;
    public final DVANMws view;

    public AnimazeConnectionCallback(@NonNull final MainFragment fragment, @NonNull final DVANMws view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onServerError(final String error) {
    }

    @Override
    public void onConnectionChanged(final boolean connected) {
    }

    @Override
    public void onClosed() {
        // A close after a successful result (testSucceeded set) is not reported. Only a close while
        // the dialog is still showing posts the closed task.
        if (!this.fragment.testSucceeded && this.fragment.dialog != null && this.fragment.dialog.isShowing()) {
            this.fragment.handler.post(new ConnectionFailedRunnable(this, this.view));
        }
    }

    @Override
    public void onError(final AnimazeClient client, final String message, final Throwable cause) {
        // Events that arrive when there is no dialog or it is hidden are dropped, so neither a
        // snackbar nor the test-done task is posted.
        if (this.fragment.dialog == null || !this.fragment.dialog.isShowing()) {
            return;
        }
        // An error reported while the client is still open counts as a successful test.
        if (client != null && client.isOpen()) {
            Snackbar.make(this.view, this.fragment.getString(R.string.snackbar_connectionsuccessful), Snackbar.LENGTH_LONG).show();
            this.fragment.testSucceeded = true;
        } else {
            final String errorMessage;
            // Timeouts and wrapped connection-refused or unknown-host failures get the
            // network-and-settings hint. Otherwise the client's message is appended, or the
            // unknown-reason text when the message is null or empty.
            if (cause instanceof TimeoutException || (cause instanceof ExecutionException &&
                    (cause.getCause() instanceof ConnectException || cause.getCause() instanceof UnknownHostException)))
                errorMessage = this.fragment.getString(R.string.snackbar_connectionfailed) + " " +
                        this.fragment.getString(R.string.snackbar_checknetworkandanmwebsocketsettings);
            else if (message != null && message.length() > 0)
                errorMessage = this.fragment.getString(R.string.snackbar_connectionfailed) + " " + message;
            else
                errorMessage = this.fragment.getString(R.string.snackbar_connectionfailed) + " " +
                        this.fragment.getString(R.string.snackbar_unknownreason);
            Snackbar.make(this.view, errorMessage, Snackbar.LENGTH_LONG).show();
        }
        if (client != null)
            client.stop();
        // This is posted for both outcomes and runs on the handler rather than inline, with 3 as
        // its second argument.
        this.fragment.handler.post(new AnimazeTestDoneRunnable(this, 3, this.view));
    }
}
