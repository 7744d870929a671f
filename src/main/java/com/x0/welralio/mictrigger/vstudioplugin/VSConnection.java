package com.x0.welralio.mictrigger.vstudioplugin;

import callbacks.ErrorReporter;
import com.welralio.mictrigger.StartStreamCallback;
import events.ModelConfigHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import jetty.SelfStoppingWebSocketClient;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

public final class VSConnection {

    /**
     * Type of the listener's plugin field; the listener's constructor stores a ModelConfigHandler
     * here, and the close and text handlers cast it back to reach its VSPlugin.
     */
    public interface PluginLink {
    }

    /**
     * Run once the handshake has produced a session; any exception it throws is swallowed by
     * onWebSocketConnect.
     */
    public interface ConnectCallback {
        void onConnected();
    }

    /**
     * Type of VSConnection.owner; connect() casts it back to ErrorReporter to reach the VSPlugin
     * it reports through.
     */
    public interface Owner {

    }

    /**
     * Matches each reply to the callback that send() registered under the same request ID,
     * removing the entry as soon as a reply or error with that ID arrives.
     */
    public static final class ResponseDispatcher {

        /**
         * Request ID to raw callback; send() writes it and the socket callbacks read it, and the
         * concurrent map lets them do so without extra locking.
         */
        public final ConcurrentHashMap<String, Consumer> pending = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        public final void dispatch(VSResponse response) {
            // The finally block removes the entry even when the callback throws, so a failing
            // callback is not called again; a reply whose ID was never registered is dropped.
            try {
                if (pending.containsKey(response.getRequestID())) {
                    pending.get(response.getRequestID()).accept(response);
                }
            } finally {
                pending.remove(response.getRequestID());
            }
        }

        public final void dispatchError(VSResponseError error) {
            // Error replies reach the waiting callback as null, which is why the plugin's response
            // handlers treat a null argument as a failure.
            try {
                if (pending.containsKey(error.getRequestID())) {
                    pending.get(error.getRequestID()).accept(null);
                }
            } finally {
                pending.remove(error.getRequestID());
            }
        }
    }

    /**
     * Jetty reads maxIdleTime in milliseconds, so 360000000 allows 100 hours without traffic; text
     * messages are capped at 1024 * 1024 = 1048576.
     */
    @WebSocket(maxIdleTime = 360000000, maxTextMessageSize = 1024 * 1024)
    public static final class WebSocketListener implements org.eclipse.jetty.websocket.api.WebSocketListener {

        /**
         * Counted down on close; disconnect() waits on it so it returns only after the close has
         * been seen or the timeout passes.
         */
        public final CountDownLatch closedLatch = new CountDownLatch(1);
        /**
         * Non-null only while a link is open; isConnected() and send() both depend on it.
         */
        public Session session;
        public final ConnectCallback connectCallback;
        public final PluginLink plugin;
        public final Gson gson;
        public final ResponseDispatcher dispatcher;

        public WebSocketListener(ConnectCallback connectCallback, ModelConfigHandler plugin) {
            GsonBuilder builder = new GsonBuilder();
            // Only fields marked @Expose take part in the JSON, in requests as well as in the
            // response classes.
            builder.excludeFieldsWithoutExposeAnnotation();
            gson = builder.create();
            dispatcher = new ResponseDispatcher();
            this.connectCallback = connectCallback;
            this.plugin = plugin;
        }

        @Override
        public final void onWebSocketConnect(Session session) {
            // The session is stored before the callback runs because the callback checks
            // isConnected() and sends the auth request through this session.
            this.session = session;
            try {
                connectCallback.onConnected();
            } catch (Throwable ex) {
                // ignore callback exception
            }
        }

        @Override
        public final void onWebSocketClose(int statusCode, String reason) {
            // Releasing the latch lets a waiting disconnect() continue; clearing the session makes
            // isConnected() false before the flags are reset.
            this.closedLatch.countDown();
            this.session = null;
            // the handler holds the plugin that owns this connection
            VSPlugin owner = ((ModelConfigHandler) plugin).plugin;
            // A closed link needs a new auth and subscription, so all three flags return to false
            // and the status listener hears false.
            owner.subscribed = false;
            owner.authPending = false;
            owner.authenticated = false;
            VSPlugin.StatusListener statusListener = owner.listener;
            if (statusListener != null) {
                statusListener.onConnectionChanged(false);
            }
        }

        @Override
        public final void onWebSocketBinary(byte[] payload, int offset, int length) {
        }

        @Override
        public final void onWebSocketText(String content) {
            try {
                // Parsing and every handler share the outer catch, so a bad frame or failing
                // handler never propagates into the socket's read loop.
                VSResponse response = VSResponse.fromJson(gson, content);
                if (response == null) {
                    return;
                } else if (response instanceof VSResponseError) {
                    VSResponseError error = (VSResponseError) response;
                    // throws when the error response carries no data
                    error.getData().getMessage();
                    dispatcher.dispatchError(error);
                } else if (response instanceof VSResponseModelConfigChangedEvent) {
                    VSResponseModelConfigChangedEvent event = (VSResponseModelConfigChangedEvent) response;
                    VSPlugin owner = ((ModelConfigHandler) plugin).plugin;
                    // Only a change to the hotkey setup triggers a new key list request;
                    // VSPlugin.onModelConfigChanged applies the same check.
                    if (event.getData() != null && event.getData().isHotkeyConfigChanged() && owner.isConnected()) {
                        VSRequestKeyList request = VSRequestKeyList.create();
                        if (request != null) {
                            owner.connection.send(request,
                                    new StartStreamCallback(2, owner));
                        }
                    }
                } else {
                    // Any other reply goes to the callback registered under its request ID.
                    try {
                        dispatcher.dispatch(response);
                    } catch (Throwable ex) {
                        // ignore callback exception
                    }
                }
            } catch (Throwable ex) {
                // ignore malformed messages and handler failures
            }
        }

        @Override
        public final void onWebSocketError(Throwable ex) {
            // Closing with SERVER_ERROR and the exception text and then clearing the session
            // leaves isConnected() false; with no session there is nothing to close.
            if (this.session != null) {
                final String message = "An exception was thrown with message: " + ex.getMessage();
                this.session.close(StatusCode.SERVER_ERROR, message);
                this.session = null;
            }
        }

    }

    public final URI uri;
    public final SelfStoppingWebSocketClient client;
    public final WebSocketListener listener;
    /**
     * Seconds to wait for the handshake in connect() and for the close latch in disconnect(); the
     * constructor sets it to 3.
     */
    public final int timeoutSeconds;
    public final Owner owner;

    public VSConnection(SelfStoppingWebSocketClient client, WebSocketListener listener, ErrorReporter owner,
                        String vsHost, int vsPort) {
        this.client = client;
        // Gives the client's policy the same idle time and text size limit as the listener's
        // annotation.
        WebSocketPolicy config = client.getPolicy();
        long sessionIdleTimeout = 360000000;
        config.setIdleTimeout(sessionIdleTimeout);
        WebSocketPolicy config2 = client.getPolicy();
        int maxTextLength = 1024 * 1024;
        config2.setMaxTextMessageSize(maxTextLength);
        this.listener = listener;
        this.owner = owner;
        try {
            this.uri = new URI("ws://" + vsHost + ":" + vsPort);
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException("Host or Port are invalid");
        }
        this.timeoutSeconds = 3;
    }

    /**
     * Blocks the caller for up to timeoutSeconds; failures from starting the client or connecting
     * are caught and reported to the plugin's listener instead of thrown.
     */
    public final void connect() {
        Throwable exception = null;
        try {
            client.start();
            ClientUpgradeRequest upgradeRequest = new ClientUpgradeRequest();
            client.connect(listener, this.uri, upgradeRequest).get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Throwable ex) {
            exception = ex;
        }
        if (exception != null) {
            // A timeout, or a refused connection or unknown host wrapped in the future's
            // ExecutionException, means the server could not be reached; the cause is unwrapped so
            // the listener sees the underlying error.
            if (exception instanceof TimeoutException ||
                    (exception instanceof ExecutionException &&
                            (exception.getCause() instanceof ConnectException || exception.getCause() instanceof UnknownHostException)
                    )
            ) {
                String s = "Could not contact VTube Studio on: " + this.uri
                    + ", verify the Plugin/API allowed, and it can be reached over the network";
                Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
                VSPlugin plugin = (VSPlugin) ((ErrorReporter) this.owner).target;
                // disconnect() returns true only when the plugin was not closed yet, so the error
                // is reported only on that transition.
                if (plugin.disconnect()) {
                    VSPlugin.StatusListener statusListener = plugin.listener;
                    if (statusListener != null) {
                        statusListener.onError(plugin, s, cause);
                    }
                }
            }
            else {
                String s = "An unexpected exception during connect to VTube Studio";
                VSPlugin plugin = (VSPlugin) ((ErrorReporter) this.owner).target;
                if (plugin.disconnect()) {
                    VSPlugin.StatusListener statusListener = plugin.listener;
                    if (statusListener != null) {
                        statusListener.onError(plugin, s, exception);
                    }
                }
            }

        }
    }

    public final <R extends VSRequest, RR extends VSResponse> void send(R request, final Consumer<RR> callback) {
        // The callback is stored before the frame is written so a quick reply already finds it;
        // without a session no frame is sent.
        this.listener.dispatcher.pending.put(request.requestID, callback);
        Session session = this.listener.session;

        String requestMessage = this.listener.gson.toJson(request);
        if (session != null) {
            RemoteEndpoint remote = session.getRemote();
            // sendStringByFuture does not wait for the write, and the returned future is not
            // checked.
            remote.sendStringByFuture(requestMessage);
        }
    }
}
