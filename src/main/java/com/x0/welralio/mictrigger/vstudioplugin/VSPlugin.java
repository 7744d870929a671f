/*
 * Drives one plugin session with the remote API over a VSConnection. The constructor builds and
 * connects it, the connect callback sends an auth request with the stored token, a successful auth
 * subscribes to model config events, and the subscription reply and later hotkey config changes
 * request the hotkey list that fills hotkeyNames. The flags subscribed, authPending and
 * authenticated are shared with the connection's listener, which resets them when the socket
 * closes. closed is set by disconnect(), makes isConnected() false and suppresses most listener
 * notifications.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import android.os.Handler;
import android.util.SparseArray;

import callbacks.ErrorReporter;
import com.welralio.mictrigger.StartStreamCallback;
import events.ModelConfigHandler;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;

import jetty.SelfStoppingWebSocketClient;

public final class VSPlugin {

    /**
     * Receives the plugin's status; the code here calls onError with a null message and cause to
     * report auth results as well as failures.
     */
    public static interface StatusListener {
        /**
         * called when the connection status changes
         */
        void onConnectionChanged(boolean authenticated);
        /**
         * Supplies the icon sent with the token request; with no listener the icon is null.
         */
        String getPluginIcon();
        void onAuthChanged(boolean authenticated);
        /**
         * Gets a new non-empty token from onAuthTokenResponse, or null when the token request
         * failed.
         */
        void onAuthToken(final String authToken);
        void onError(VSPlugin owner, String message, Throwable error);
    }
    
    /**
     * Pending press tasks keyed by hotkey name; a task removes its own entry when it runs, whether
     * or not it sends anything.
     */
    public final HashMap<String, PressKeyTask> keyTasks = new HashMap<String, PressKeyTask>();

    /**
     * Presses one hotkey by name when run; it sends only while the plugin is connected and
     * authenticated, otherwise the press is dropped.
     */
    public final class PressKeyTask implements Runnable {
        public String hotkeyName;

        public PressKeyTask(String name) {
            this.hotkeyName = name;
        }

        @Override
        public final void run() {
            keyTasks.remove(this.hotkeyName);
            if (isReady()) {
                String name = this.hotkeyName;
                if (isConnected()) {
                    VSRequestPressKey request = VSRequestPressKey.create(name);
                    if (request != null) {
                        connection.send(request,
                                (r) -> onPressKeyResponse((VSResponsePressHotKey) r));
                    }
                }
            }
        }
    }

    /**
     * Assigned in the constructor before connect() so the connect callback and error paths that
     * run during connect() can reach it.
     */
    public VSConnection connection = null;
    public StatusListener listener = null;
    /**
     * authPending is true from connect until the first auth answer, authenticated holds the
     * server's last auth answer, and subscribed is set once auth succeeds.
     */
    public boolean subscribed;
    public boolean authPending;
    public boolean authenticated;
    /**
     * Set by disconnect() and only cleared in the constructor; it suppresses most listener calls
     * and makes isConnected() false.
     */
    public boolean closed;
    public String authToken;
    /**
     * List position of each hotkey to its raw name as stored by onKeyListResponse; null when the
     * last key list carried no hotkey list.
     */
    public SparseArray<String> hotkeyNames;
    public final Handler handler;

    public VSPlugin(final String host, final int port,
                    final String authorizationToken,
                    StatusListener listener,
                    final Handler handler) {
        this.handler = handler;
        this.authToken = authorizationToken;
        this.hotkeyNames = new SparseArray<String>();
        // The connect callback runs on the socket's connect event, which can happen inside
        // connection.connect() below, and starts authentication.
        VSConnection.WebSocketListener vsListener =
            new VSConnection.WebSocketListener(
                new VSConnection.ConnectCallback() {
                    @Override
                    public final void onConnected() {
                        // Marked pending first so onAuthResponse reports the first answer as an
                        // auth result rather than as a connection change.
                        authPending = true;
                        int rc;
                        // With a stored token and a live session the auth request is sent and the
                        // method returns; without a token, or without a session, the listener gets
                        // an error with no message or cause unless the plugin is closed, and
                        // authPending stays true.
                        if (authToken != null) {
                            if (isConnected()) {
                                VSRequestAuth request = VSRequestAuth.create(
                                        "MicTrigger",
                                        "ExampleDeveloper",
                                        authToken);
                                connection.send(request,
                                        (response) -> onAuthResponse(VSPlugin.this, (VSResponseAuth) response)
                                );
                                rc = 0;
                            } else {
                                rc = 1;
                            }
                            if (rc == 0) {
                                return;
                            }
                            if (!closed && VSPlugin.this.listener != null) {
                                VSPlugin.this.listener.onError(VSPlugin.this, null, null);
                            }
                        } else {
                            if (!closed && VSPlugin.this.listener != null) {
                                VSPlugin.this.listener.onError(VSPlugin.this, null, null);
                            }
                        }
                    }
                },
                new ModelConfigHandler(this));
        connection = new VSConnection(new SelfStoppingWebSocketClient(), vsListener,
                new ErrorReporter(this), host, port);
        // Listener and flags are set before connect() because a failed connect reports through
        // this.listener and checks closed.
        this.listener = listener;
        this.subscribed = false;
        this.authPending = false;
        this.authenticated = false;
        this.closed = false;
        // Blocks for up to the connection's 3-second timeout.
        connection.connect();
    }

    /**
     * True only with an open session on a plugin that has not been disconnected; a session cleared
     * by close or error makes it false.
     */
    public final boolean isConnected() {
        return !closed && connection != null && connection.listener != null && connection.listener.session != null;
    }

    /**
     * Returns false when already closed, so only the first call closes the link and callers use
     * the result to report an error only once.
     */
    public final boolean disconnect() {
        if (closed) {
            return false;
        }
        // closed is set before the socket is closed so calls made while closing see the plugin as
        // closed.
        this.closed = true;
        if (connection != null) {
            VSConnection.WebSocketListener listener = connection.listener;
            if (listener != null && listener.session != null) {
                try {
                    try {
                        int timeoutSeconds = connection.timeoutSeconds;
                        TimeUnit unit = TimeUnit.SECONDS;
                        Session session = listener.session;
                        if (session != null) {
                            session.close();
                            listener.session = null;
                        }
                        // Waits up to timeoutSeconds for onWebSocketClose to count down the latch;
                        // a timeout simply continues.
                        listener.closedLatch.await(timeoutSeconds, unit);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag that await cleared, before reporting.
                        Thread.currentThread().interrupt();
                        VSPlugin plugin = (VSPlugin) ((ErrorReporter) connection.owner).target;
                        // closed is already set: reported here, not through a nested disconnect()
                        StatusListener statusListener = plugin.listener;
                        if (statusListener != null) {
                            statusListener.onError(plugin, "Error during closing websocket connection", ex);
                        }
                    }
                } finally {
                    try {
                        // The client is stopped whether or not the wait finished.
                        connection.client.stop();
                    } catch (Exception ex) {
                        VSPlugin plugin = (VSPlugin) ((ErrorReporter) connection.owner).target;
                        if (plugin.disconnect()) {
                            StatusListener statusListener = plugin.listener;
                            if (statusListener != null) {
                                statusListener.onError(plugin, "Error during stopping websocket client", ex);
                            }
                        }
                    }
                }
            }
        }
        // Reset here too for the case where no session was open and no close event resets them.
        this.subscribed = false;
        this.authPending = false;
        this.authenticated = false;
        return true;
    }

    /**
     * Connected plus a successful auth; PressKeyTask sends only when this holds.
     */
    public final boolean isReady() {
        return isConnected() && !closed && authenticated;
    }

    /**
     * Asks the server for a new auth token; returns false without a live session or when no
     * request could be built, and the answer goes to onAuthTokenResponse.
     */
    public final boolean requestToken() {
        if (!isConnected()) {
            return false;
        }
        String pluginIcon = this.listener != null ? this.listener.getPluginIcon() : null;
        VSRequestToken request = VSRequestToken.create("MicTrigger", "ExampleDeveloper", pluginIcon);
        if (request != null) {
            connection.send(request,
                (response) -> onAuthTokenResponse((VSResponseToken) response));
            return true;
        }
        return false;
    }

    public final String getHotkeyName(int position) {
        String s = hotkeyNames != null && hotkeyNames.size() > 0 ? hotkeyNames.get(position) : null;
        if (s != null) {
            // Char 8 ends the part that is returned: for a 6-char name with it at index 4 the
            // result is the first 4 chars, at index 0 the result is empty, and when it is missing
            // or is the last char the result is null; a missing position or empty array also gives
            // null.
            int pos = s.indexOf((char) 8);
            if (pos == 0) {
                s = "";
            } else if (pos > 0 && pos < s.length() - 1) {
                s = s.substring(0, pos);
            } else {
                s = null;
            }
        }
        return s;
    }

    /**
     * null means the server answered the token request with an error (the user denied it): the
     * listener hears a null token.
     */
    public final boolean onAuthTokenResponse(VSResponseToken response) {
        if (response == null) {
            if (!this.closed && this.listener != null) {
                this.listener.onAuthToken(null);
            }
            return false;
        }
        // A non-empty token is passed to the listener, stored and used at once for an auth
        // request; an empty or missing one is stored too, but clears authPending and reports an
        // error.
        String autoAuthToken = response.getData().getAuthenticationToken();
        if (!this.closed && autoAuthToken != null && !autoAuthToken.isEmpty() && this.listener != null){
            this.listener.onAuthToken(autoAuthToken);
        }
        this.authToken = autoAuthToken;
        boolean registered = autoAuthToken != null && !autoAuthToken.isEmpty();
        if (registered) {
            VSRequestAuth request = VSRequestAuth.create(
                    "MicTrigger",
                    "ExampleDeveloper",
                    autoAuthToken);
            connection.send(request,
                    (r) -> onAuthResponse(this, (VSResponseAuth) r));
            return true;
        } else {
            authPending = false;
            if (!closed && listener != null) {
                listener.onError(VSPlugin.this, null, null);
            }
            return false;
        }
    }

    /**
     * A missing response or data counts as not authenticated. The listener hears of it when an
     * auth was pending or the state flipped: a pending auth is reported through onError with null
     * arguments, a flip through onConnectionChanged. For example, pending plus a successful answer
     * gives onError(plugin, null, null) and then the subscription request.
     */
    public static void onAuthResponse(VSPlugin plugin, VSResponseAuth response) {
        boolean authenticated = response != null && response.getData() != null && response.getData().isAuthenticated();
        boolean authPending = plugin.authPending;
        if (authPending || plugin.authenticated != authenticated) {
            plugin.authenticated = authenticated;
            if (!plugin.closed) {
                StatusListener statusListener = plugin.listener;
                if (statusListener != null) {
                    if (authPending) {
                        statusListener.onError(plugin, null, null);
                    } else {
                        statusListener.onConnectionChanged(authenticated);
                    }
                }
            }
        }
        // After a successful auth, subscribed is set before the subscription is answered, then
        // model config events are requested.
        plugin.authPending = false;
        if (plugin.authenticated) {
            plugin.subscribed = true;
            if (plugin.isConnected()) {
                VSRequestEventSub request = VSRequestEventSub.create(
                        "ModelConfigChangedEvent",
                        true,
                        null);
                if (request != null) {
                    plugin.connection.send(request,
                            (r) -> plugin.onEventSubResponse((VSResponseEventSub) r));
                }
            }
        }
    }

    /**
     * Replies after close are ignored; a failed subscription reports an error, and a reply with
     * data starts the first hotkey list fetch through onModelConfigChanged(null).
     */
    public final void onEventSubResponse(VSResponseEventSub response) {
        if (closed) {
            return;
        }
        if (response == null) {
            if (listener != null) {
                listener.onError(VSPlugin.this, null, null);
            }
            return;
        }
        VSResponseEventSub.Data data = response.getData();
        if (data != null) {
            onModelConfigChanged(null);
        }
    }

    /**
     * A null event fetches the list unconditionally; a real event fetches only when its hotkey
     * config changed. The reply goes to a StartStreamCallback.
     */
    final void onModelConfigChanged(VSResponseModelConfigChangedEvent response) {
        if (response == null ||
                (response.getData() != null && response.getData().isHotkeyConfigChanged())) {
            if (this.isConnected()) {
                VSRequestKeyList request = VSRequestKeyList.create();
                if (request != null) {
                    connection.send(request,
                            new StartStreamCallback(2, VSPlugin.this));
                }
            }
        }
    }

    /**
     * Builds a new array and replaces the old one; a reply without data leaves it untouched, and
     * one whose hotkey list is null sets it to null.
     */
    public final void onKeyListResponse(VSResponseKeyList response) {
        if (response != null && response.getData() != null) {
            SparseArray<String> hotkeyNames = null;
            List<VSResponseKeyList.AvailableHotKeys> hkeys = response.getData().getAvailableHotkeys();
            if (hkeys != null) {
                hotkeyNames = new SparseArray<String>();
                for (int i = 0; i < hkeys.size(); i++) {
                    String s = hkeys.get(i).getName();
                    // Names with char 8 at index 0 or without it are skipped while the list index
                    // stays the key, so keys can have gaps: with three hotkeys where only the
                    // first and third qualify, the keys are 0 and 2.
                    if (s.indexOf((char) 8) > 0) { // Backspace/8 as ID
                        hotkeyNames.put(i, s);
                    }
                }
            }
            this.hotkeyNames = hotkeyNames;
        }
    }

    public final void onPressKeyResponse(VSResponsePressHotKey response) {
    }

}
