/*
 * Gives connection test feedback for a VSPlugin, using the fragment's testSucceeded, dialog and
 * vtsPlugin fields. onAuthToken ends the test when a token answer arrives. onError sorts failures
 * into network failure, not-ready and success cases. onConnectionChanged reports a drop only while
 * tv_test is disabled and the dialog is showing. Every path that ends the test calls
 * scheduleRefresh(false) on the view.
 */
package com.welralio.mictrigger;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Reports the outcome of a VSPlugin connection attempt on the view with snackbars, then
 * disconnects the plugin and clears fragment.vtsPlugin.
 */
public final class VtsConnectionCallback implements VSPlugin.StatusListener{
    public final MainFragment fragment;
    public final DVVTSws vtsView;
    public VtsConnectionCallback(@NonNull final MainFragment fragment, @NonNull final DVVTSws view){
        this.fragment = fragment;
        this.vtsView = view;
    }
    @Override
    public void onConnectionChanged(final boolean connected){
        // A disconnect after a recorded success, or any event with connected true, is not
        // reported.
        if(!fragment.testSucceeded && !connected) {
            final TextView tvTest = vtsView.findViewById(R.id.tv_test);
            if (!tvTest.isEnabled() && fragment.dialog != null && fragment.dialog.isShowing()) {
                final String errorMessage = fragment.getString(R.string.snackbar_connectionfailed) + " " +
                        fragment.getString(R.string.snackbar_checknetworkandvtswebsocketsettings);
                Snackbar.make(vtsView, errorMessage, Snackbar.LENGTH_LONG).show();
                vtsView.scheduleRefresh(false);
                if (fragment.vtsPlugin != null) {
                    fragment.vtsPlugin.disconnect();
                    fragment.vtsPlugin = null;
                }
            }
        }
    }
    @Nullable
    @Override
    public String getPluginIcon(){
        return fragment.getString(R.string.icon128);
    }
    @Override
    public void onAuthChanged(final boolean authenticated){
    }
    @Override
    public void onAuthToken(@Nullable final String token){
        // A null or empty token counts as denial.
        final boolean success = (token != null && token.length() > 0);
        Snackbar.make(vtsView, success ? R.string.snackbar_connectionsuccessful : R.string.snackbar_vstudioplugindenied, Snackbar.LENGTH_LONG).show();
        if(success){
            // On success, the view's endpoint is taken fresh from getVtsWs and the token is stored
            // in its path field.
            vtsView.vtsEndpoint = vtsView.getVtsWs();
            vtsView.vtsEndpoint.path = token;
        }
        // testSucceeded follows the outcome, so a disconnect after success is not reported as a
        // failure.
        fragment.testSucceeded = success;
        vtsView.scheduleRefresh(false);
        if(fragment.vtsPlugin != null) {
            fragment.vtsPlugin.disconnect();
            fragment.vtsPlugin = null;
        }
    }
    @Override
    public void onError(@Nullable final VSPlugin plugin, @Nullable final String reason, @Nullable final Throwable error){
        if(fragment.dialog == null || !fragment.dialog.isShowing())
            return;
        final CharSequence errorMessage;
        // A missing or disconnected plugin means the connection itself failed. The message is
        // chosen as in the Animaze callback, but with the VTS settings hint.
        if(plugin == null || !plugin.isConnected()){
            if(error instanceof TimeoutException || (error instanceof ExecutionException &&
                    (error.getCause() instanceof ConnectException || error.getCause() instanceof UnknownHostException)))
                errorMessage = fragment.getString(R.string.snackbar_connectionfailed) + " " +
                        fragment.getString(R.string.snackbar_checknetworkandvtswebsocketsettings);
            else if(reason != null && reason.length() > 0)
                errorMessage = fragment.getString(R.string.snackbar_connectionfailed) + " " + reason;
            else
                errorMessage = fragment.getString(R.string.snackbar_connectionfailed) + " " +
                        fragment.getString(R.string.snackbar_unknownreason);
            vtsView.scheduleRefresh(false);
            if(plugin != null)
                plugin.disconnect();
            MainFragment.disposeVtsPlugin(fragment);
        }
        else if(!plugin.isReady()){
            // Connected but not ready: if the token request succeeds, the permit hint is shown and
            // the plugin stays connected. If the request fails, the test ends with the
            // unknown-reason text.
            if(plugin.requestToken())
                errorMessage = fragment.getString(R.string.snackbar_vstudiopermitplugin);
            else{
                vtsView.scheduleRefresh(false);
                errorMessage = fragment.getString(R.string.snackbar_unknownreason);
                plugin.disconnect();
                MainFragment.disposeVtsPlugin(fragment);
            }
        }
        else
            errorMessage = null;
        // A null message marks a connected, ready plugin, which counts as success and gets the
        // same refresh and disconnect as the failure path.
        if(errorMessage == null){
            Snackbar.make(vtsView, fragment.getString(R.string.snackbar_connectionsuccessful), Snackbar.LENGTH_LONG).show();
            vtsView.scheduleRefresh(false);
            if(plugin != null)
                plugin.disconnect();
            MainFragment.disposeVtsPlugin(fragment);
        }
        else if(errorMessage.length() > 0)
            Snackbar.make(vtsView, errorMessage, Snackbar.LENGTH_LONG).show();
    }
}
