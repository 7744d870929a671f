package com.x0.welralio.mictrigger.animazeplugin;

import android.os.Handler;
import android.util.SparseArray;

import com.welralio.mictrigger.ConsumerDispatcher;
import com.welralio.mictrigger.QrResultHandler;
import com.welralio.mictrigger.StartStreamCallback;
import com.welralio.mictrigger.ToggleStreamCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jetty.websocket.api.Session;

/**
 * Client for the Animaze websocket API.
 *
 * @see android.os.Handler
 */
public final class AnimazeClient {

    /**
     * Listener interface for the servers response and update notifications.
     */
    public interface Listener {
        /**
         * onError callback.
         *
         * @param ob Calling object.
         * @param err Error as a human-readable string.
         * @param ex Nested exception (if available).
         */
        void onError(final AnimazeClient ob, final String err, final Throwable ex);

        /**
         * onServerError callback.
         *
         * @param err Error as a human-readable string.
         */
        void onServerError(final String err);

        /**
         * onConnectionChanged callback.
         *
         * @param connected Connection status (yes/no).
         */
        void onConnectionChanged(final boolean connected);

        /**
         * onClosed callback.
         */
        void onClosed();
    }

    /**
     * Cache for server responses.
     */
    public static final class ResponseCache {

        public SparseArray<String> quicksceneNames = new SparseArray<>();
        public SparseArray<String> specialActionNames = new SparseArray<>();
        public SparseArray<String> poseNames = new SparseArray<>();
        public SparseArray<String> idleNames = new SparseArray<>();

        public HashMap<String, String> emoteNames = new HashMap<>();
    }

    /**
     * Consumer that keeps the accepted value and releases its latch.
     */
    public static final class LatchConsumer<T> implements Consumer<T> {
        public T value;
        public final CountDownLatch latch = new CountDownLatch(1);

        /**
         * value is written before the latch is released, so a thread returning from latch.await()
         * sees it.
         */
        @Override
        public final void accept(T value) {
            this.value = value;
            latch.countDown();
        }
    }

    /**
     * Calls start() when the websocket session opens; client is the owner.
     */
    public abstract class Starter implements AnimazeConnection.Callback {
        public final AnimazeClient client = AnimazeClient.this;

        public abstract void onReady();

        public final void start() {
            onReady();
        }
    }

    /**
     * Item names of the icon requests sent, by request id.
     */
    public final HashMap<String, String> iconRequests = new HashMap<>();

    /**
     * Listener object for server response and update notifications.
     */
    public Listener listener = null;

    /**
     * Handler passed to the constructor.
     *
     * @see AnimazeClient#AnimazeClient(String, int, Listener, Handler)
     */
    public final Handler handler;

    /**
     * Low-level connection class.
     *
     * @see AnimazeConnection
     */
    public AnimazeConnection connection = null;

    /**
     * Flag indicating that the connection became ready.
     */
    public boolean connected;

    /**
     * Flag indicating that we have called "stop" on the client and don't want updates anymore.
     */
    public boolean stopped;

    /**
     * Response cache.
     */
    public ResponseCache cache;

    /**
     * Trigger state; set to -1 when a trigger fails.
     *
     * @see AnimazeClient#maxIndex
     */
    public int triggerState;

    /**
     * The maximum trigger index.
     *
     * @see AnimazeClient#triggerState
     */
    public int maxIndex;

    /**
     * Request identifier of the current <i>TriggerPose</i> request.
     */
    public String poseRequestId;

    /**
     * Request identifier of the current <i>TriggerIdle</i> request.
     */
    public String idleRequestId;

    /**
     * Handles the response to a <i>TriggerIdle</i> or <i>TriggerPose</i> request.
     *
     * @param sender Calling object.
     */
    public static void onResponse(final AnimazeClient sender, final AMResponseIndex res) {
        // A null response is ignored. An error response goes to the listener as a server error,
        // and only a failed TriggerIdle also sets triggerState to -1.
        if (res == null || res.isError())
            if (res != null && res.isError()) {
                if (sender.listener != null)
                    sender.listener.onServerError(res.getErrorMessage());
                if ("TriggerIdle".equals(res.action)) {
                    sender.triggerState = -1;
                }
                return;
            } else return;

        // A TriggerIdle reply counts only if its id equals the pending idleRequestId; then
        // triggerState becomes maxIndex. Any other id, or no pending id, sets -1.
        if ("TriggerIdle".equals(res.action)) {
            if (sender.idleRequestId != null
                    && sender.idleRequestId.equals(res.id))
                sender.triggerState = sender.maxIndex;
            else
                sender.triggerState = -1;
        } else if ("TriggerPose".equals(res.action)
                && sender.poseRequestId != null) {
            if (sender.poseRequestId.equals(res.id));
        }
    }

    /**
     * Constructor.
     *
     * @param ip IP address or hostname.
     * @param port Port passed to the connection.
     * @param listener Listener for notifications.
     * @param handler Handler kept for the callback.
     * @see AnimazeClient.Listener
     */
    public AnimazeClient(
            final String ip, final int port,
            final Listener listener, final Handler handler) {

        this.handler = handler;

        // clear request IDs and icon requests
        this.iconRequests.clear();
        this.cache = new ResponseCache();
        // maxIndex is still 0 here, so triggerState starts at -1.
        this.triggerState = (this.maxIndex - 1);
        this.poseRequestId = null;
        this.idleRequestId = null;

        // When the connection is ready, the listener is told through onError with a null message
        // and null cause, so listeners must accept nulls there.
        final AnimazeConnection.AnimazeSocketListener socketListener =
                new AnimazeConnection.AnimazeSocketListener(
                        new Starter() {
                            @Override
                            public void onReady() {
                                AnimazeClient.this.connected = true;
                                if (!AnimazeClient.this.stopped &&
                                        AnimazeClient.this.listener != null)
                                    AnimazeClient.this.listener.onError(
                                            AnimazeClient.this,
                                            null, null
                                    );
                                // Request the quickscene list.
                                if (AnimazeClient.this.handler != null
                                        && AnimazeClient.this.isOpen()) {
                                    // clear request IDs
                                    AnimazeClient.this.triggerState = (AnimazeClient.this.maxIndex - 1);
                                    // Both request IDs are cleared on every ready event, so
                                    // replies to requests sent before a reconnect no longer match.
                                    AnimazeClient.this.poseRequestId = null;
                                    AnimazeClient.this.idleRequestId = null;
                                    // isOpen() is checked again because the listener call above
                                    // may have stopped the client.
                                    if (AnimazeClient.this.isOpen()) {
                                        AMRequestSingle request = AMRequestSingle.createGetQuickscenes();
                                        AnimazeClient.this.connection.send(
                                                request, new StartStreamCallback(1, AnimazeClient.this)
                                        );
                                    }
                                }
                            }
                        });
        this.connection = new AnimazeConnection(
                new jetty.SelfStoppingWebSocketClient(), socketListener,
                new QrResultHandler(this),
                ip, port
        );

        // connect() is the last step, so the listener and flags the callbacks read are set first.
        this.listener = listener;
        this.connected = false;
        this.stopped = false;
        this.connection.connect();
    }

    /**
     * Convert a <i>SparseArray</i> to a regular list.
     *
     * @param input A <i>SparseArray</i> of strings.
     * @return List with all non-null values of the input.
     */
    public static ArrayList toList(final SparseArray input) {
        // Values come out in SparseArray index order, which is ascending key order. Null entries
        // are dropped, and a null or empty input gives an empty list.
        final ArrayList output = new ArrayList<>();
        if (input != null
                && input.size() > 0) for (int i = 0; i < input.size(); i++) {
            String val = (String) input.valueAt(i);
            if (val != null)
                output.add(val);
        }
        return output;
    }

    /**
     * Tear down connection.
     *
     * @return True if teardown succeeded.
     */
    public final boolean stop() {
        // Only the first call tears down; every later call returns false.
        if (this.stopped) return false;
        // stopped is set before any teardown, so isOpen() turns false at once and a nested stop()
        // on this client returns false.
        this.stopped = true;

        final AnimazeConnection connection = this.connection;
        if (connection != null) {
            final AnimazeConnection.AnimazeSocketListener socketListener = connection.listener;
            if (socketListener != null && socketListener.session != null) {
                try {
                    try {
                        final int timeout = connection.timeoutSeconds;
                        final Session session = socketListener.session;
                        if (session != null) {
                            // The session is cleared right after close(), so isOpen() reports
                            // false while the close is still finishing.
                            session.close();
                            socketListener.session = null;
                        }
                        // wait up to the timeout for the close to finish
                        socketListener.closeLatch.await(timeout, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        final AnimazeClient owner =
                                (AnimazeClient) ((QrResultHandler) connection.callback).target;
                        // stopped is already set: reported here, not through a nested stop()
                        if (owner.listener != null)
                            owner.listener.onError(owner, "Error during closing websocket connection", e);
                    }
                } catch (Throwable t) {
                    // stop the websocket client before rethrowing
                    try {
                        // On any other throwable the websocket client is still stopped before the
                        // throwable is passed on.
                        connection.client.stop();
                    } catch (Exception e) {
                        final AnimazeClient owner =
                                (AnimazeClient) ((QrResultHandler) connection.callback).target;
                        if (owner.stop() && owner.listener != null)
                            owner.listener.onError(owner, "Error during stopping websocket client", e);
                    }
                    throw t;
                }
                try {
                    // This runs after the close wait. Failures go to the event handler and are not
                    // thrown.
                    connection.client.stop();
                } catch (Exception e) {
                    ((QrResultHandler) connection.callback).onError(
                            new AnimazeConnection.ReasonThrowable("Error during stopping websocket client", e));
                }
            }
        }

        // connected is cleared even when there was no connection or session.
        this.connected = false;
        return true;
    }

    /**
     * Return openness of underlying websocket connection.
     *
     * @return True if session is open.
     */
    public final boolean isReady() {
        return isOpen();
    }

    public final boolean isOpen() {
        // Openness means only "not stopped and a session object exists"; the socket itself is not
        // queried.
        if (!this.stopped && this.connection != null) {
            final AnimazeConnection.AnimazeSocketListener socketListener = this.connection.listener;
            if (socketListener != null && socketListener.session != null) return true;
        }
        return false;
    }

    /**
     * Send a <i>TriggerPose</i> request for the given index.
     *
     * @param index Pose index.
     * @return True if the request was sent.
     */
    public final boolean triggerPose(final int index) {
        if (!isOpen()) return false;
        final AMRequest request = AMRequestTriggerIndex.createPose(index);
        // The id is stored before send() so a fast reply can be matched against it.
        this.poseRequestId = request.id;
        this.connection.send(request, new ToggleStreamCallback(1, this));
        return true;
    }

    /** Send a <i>LoadQuickscene</i> request for the given index. */
    public final boolean loadQuickscene(final int index) {
        if (!isOpen()) return false;
        this.connection.send(AMRequestLoadQScene.create(index), new ToggleStreamCallback(1, this));
        return true;
    }

    /** Send a <i>TriggerEmote</i> request for the given item. */
    public final boolean triggerEmote(final String itemName) {
        if (!isOpen()) return false;
        this.connection.send(AMRequestTriggerEmote.create(itemName), new ConsumerDispatcher(1, this));
        return true;
    }

    /** Send a <i>TriggerSpecialAction</i> request for the given index. */
    public final boolean triggerSpecialAction(final int index) {
        if (!isOpen()) return false;
        this.connection.send(AMRequestTriggerIndex.createSpecialAction(index), new ToggleStreamCallback(1, this));
        return true;
    }

    /** Send a <i>TriggerIdle</i> request for the given index. */
    public final boolean triggerIdle(final int index) {
        if (!isOpen()) return false;
        final AMRequest request = AMRequestTriggerIndex.createIdle(index);
        this.idleRequestId = request.id;
        this.connection.send(request, new ToggleStreamCallback(1, this));
        return true;
    }

}
