/*
 * Status listener that ties a VSPlugin connection to the activity. As connection, token and error
 * reports arrive, it clears or sets the activity's vtsConnecting flag. It shows snackbars for a
 * failed connect, a denial or a permit request, and it saves the endpoint with the token path as
 * encrypted settings. Every callback except getPluginIcon ends by refreshing the fragments.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;

public final class VstudioConnectCallback implements VSPlugin.StatusListener {
   public final DVVTSws.VtsEndpoint endpoint;
   public final MainActivityBase activity;

   public VstudioConnectCallback(MainActivityBase activity, DVVTSws.VtsEndpoint endpoint) {
      this.activity = activity;
      this.endpoint = endpoint;
   }

   @Override
   public final void onConnectionChanged(boolean connected) {
      // A drop while a connect attempt is pending counts as a failed connect: it shows failure
      // rather than calling disconnectVts.
      if (activity.vtsConnecting && !connected) {
         activity.vtsConnecting = false;
         activity.refreshFragments();
         this.activity.showSnackbarToFragments(R.string.snackbar_vstudiofailedtoconnect);
      } else {
         if (activity.vtsConnecting) {
            activity.vtsConnecting = false;
         }

         // Any other drop disconnects; a true value only clears the pending flag and refreshes.
         if (!connected) {
            activity.disconnectVts();
         }

         this.activity.refreshFragments();
      }

   }

   @Override
   public final String getPluginIcon() {
      // The icon is read from the string resource named icon128.
      return this.activity.getString(R.string.icon128);
   }

   @Override
   public final void onAuthChanged(boolean authenticated) {
      // The hotkey fires only when authenticated while connected; hotkeys and fragments refresh in
      // every case.
      if (authenticated && this.activity.isVtsConnected()) {
         this.activity.fireHotkey(65538);
      }

      this.activity.refreshHotkeys();
      this.activity.refreshFragments();
   }

   @Override
   public final void onAuthToken(String path) {
      // A null path is written and saved as well, so a denial also overwrites the stored settings.
      if (endpoint != null) {
         endpoint.path = path;
         this.activity.saveEncryptedPref("vtssettings", endpoint.toUrl());
      }

      if (path == null) {
         this.activity.showSnackbarToFragments(R.string.snackbar_vstudioplugindenied);
         if (activity.vtsConnecting) {
            activity.vtsConnecting = false;
         }

         activity.disconnectVts();
         this.activity.refreshFragments();
      }

   }

   @Override
   public final void onError(VSPlugin plugin, String message, Throwable error) {
      if (plugin != null && plugin.isConnected()) {
         if (plugin.isReady()) {
            this.activity.vtsConnecting = false;
         } else {
            // When connected but not ready, the result of requestToken becomes the pending flag,
            // and true asks the user to permit the plugin.
            this.activity.vtsConnecting = plugin.requestToken();
            if (activity.vtsConnecting) {
               activity.showSnackbarToFragments(R.string.snackbar_vstudiopermitplugin);
            }
         }
      } else {
         this.activity.vtsConnecting = false;
         this.activity.showSnackbarToFragments(R.string.snackbar_vstudiofailedtoconnect);
      }

      this.activity.refreshFragments();
   }
}
