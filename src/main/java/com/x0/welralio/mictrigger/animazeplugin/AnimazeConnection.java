/*
 * Runs the WebSocket link to Animaze. connect starts the Jetty client and waits up to three
 * seconds for the handshake. On failure it stops the AnimazeClient and reports the cause to its
 * listener. send registers a consumer under the request id, then writes the JSON.
 * AnimazeSocketListener parses each incoming text frame with AMResponse.fromJson, and
 * ResponseDispatcher hands it to the consumer with the matching id. The listener's session is set
 * on connect and cleared on error or close, so send only transmits between those events.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import com.welralio.mictrigger.QrResultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import jetty.SelfStoppingWebSocketClient;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

public final class AnimazeConnection {

	/**
	 * Configuration for attempting to connect to the Animaze websocket.
	 */
	@WebSocket(maxIdleTime = 360000000, maxTextMessageSize = 1048576)
	public static final class AnimazeSocketListener implements WebSocketListener {

		public final Gson mapper;
		public final CountDownLatch closeLatch = new CountDownLatch(1);
		public final ResponseDispatcher dispatcher;
		public final Callback callback;
		/**
		 * Null before connect and after error or close; send checks it and skips the transmit when
		 * it is null.
		 */
		public Session session;

		public AnimazeSocketListener(final AnimazeClient.Starter callback) {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			this.mapper = builder.create();
			this.dispatcher = new ResponseDispatcher();
			this.callback = callback;
		}

		@Override
		public void onWebSocketText(final String payload) {
			try {
				// A null here means the text was empty or its action was missing or unknown;
				// nothing is dispatched, so any consumer for that id stays registered.
				AMResponse response = AMResponse.fromJson(mapper, payload);
				if (response == null) {
					callback.getClass();
				} else if (response instanceof AMResponseError) {
					((AMResponseError) response).getErrorMessage();
					callback.getClass();
					// Error replies reach the consumer as null rather than as the response object.
					dispatcher.dispatchError((AMResponseError) response);
				} else {
					try {
						dispatcher.dispatch(response);
					} catch (Throwable ignored) {
						callback.getClass();
					}
				}
			} catch (Throwable ignored) {
				callback.getClass();
			}
		}

		@Override
		public void onWebSocketError(final Throwable throwable) {
			Objects.toString(session);
			callback.getClass();
			Session current = session;
			if (current != null) {
				// Closes with SERVER_ERROR and the exception text, then clears the session so
				// later send calls stop transmitting.
				current.close(StatusCode.SERVER_ERROR,
						"An exception was thrown with message: " + throwable.getMessage()
				);
				session = null;
			}
		}

		@Override
		public void onWebSocketBinary(byte[] payload, int offset, int length) {
			// Ping.
		}

		@Override
		public void onWebSocketClose(int statusCode, String reason) {
			callback.getClass();
			// Releases any thread waiting on closeLatch, then marks the owning AnimazeClient
			// disconnected and tells its listener.
			closeLatch.countDown();
			session = null;
			AnimazeClient.Starter starter = (AnimazeClient.Starter) callback;
			AnimazeClient animaze = starter.client;
			animaze.connected = false;
			AnimazeClient.Listener listener = animaze.listener;
			if (listener != null) {
				listener.onClosed();
			}
		}

		/* LifecycleListener */

		@Override
		public void onWebSocketConnect(final Session session) {
			// The session is stored before start() runs, so requests sent from start() find an
			// open session.
			this.session = session;
			try {
				((AnimazeClient.Starter) callback).start();
			} catch (Throwable ignored) {
				callback.getClass();
			}
		}
	}

	/**
	 * Pairs a failure message with its exception; toString gives, for example,
	 * ReasonThrowable(reason=x, throwable=null).
	 */
	public static final class ReasonThrowable {
		public final String reason;
		public final Throwable throwable;

		public ReasonThrowable(final String reason, final Exception throwable) {
			this.reason = reason;
			this.throwable = throwable;
		}

		@Override
		@SuppressWarnings("StringBufferReplaceableByString")
		public final String toString() {
			final StringBuilder sb = new StringBuilder("ReasonThrowable(");
			sb.append("reason=").append(reason).append(", ");
			sb.append("throwable=").append(throwable).append(")");
			return sb.toString();
		}
	}

	public static final class ResponseDispatcher {

		/**
		 * Keyed by request id; send adds entries and dispatch or dispatchError removes them.
		 */
		public final ConcurrentHashMap<String, Consumer> consumersById = new ConcurrentHashMap<>();

		/**
		 * Calls the consumer only when the id is registered; the finally block removes the entry
		 * even if the consumer throws, so each id gets at most one reply.
		 */
		public final void dispatch(final AMResponse response) {
			try {
				if (consumersById.containsKey(response.getRequestID())) {
					//noinspection unchecked
					consumersById.get(response.getRequestID()).accept(response);
				}
			} finally {
				consumersById.remove(response.getRequestID());
			}
		}

		/**
		 * The consumer receives null, so consumers must treat null as a failed request.
		 */
		public final void dispatchError(final AMResponseError errorResponse) {
			try {
				if (consumersById.containsKey(errorResponse.getRequestID())) {
					consumersById.get(errorResponse.getRequestID()).accept(null);
				}
			} finally {
				consumersById.remove(errorResponse.getRequestID());
			}
		}
	}

	public interface Callback {}

	public interface Host {}

	public final SelfStoppingWebSocketClient client;
	public final URI uri;
	public final AnimazeSocketListener listener;
	public final Host callback;
	public final int timeoutSeconds;

	public AnimazeConnection(SelfStoppingWebSocketClient client, AnimazeSocketListener listener, QrResultHandler handler, String host, int port) {
		this.client = client;
		WebSocketPolicy config = client.getPolicy();
		config.getClass();
		config.setIdleTimeout(360000000L);
		WebSocketPolicy config2 = client.getPolicy();
		config2.getClass();
		config2.setMaxTextMessageSize(1048576);
		this.listener = listener;
		this.callback = handler;
		try {
			this.uri = new URI("ws://" + host + ":" + port);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Host or Port are invalid");
		}
		// Bounds the handshake wait in connect.
		this.timeoutSeconds = 3;
	}

	/**
	 * Blocks the calling thread until the handshake completes or the timeout passes.
	 */
	public final void connect() {
		try {
			this.client.start();
			ClientUpgradeRequest handshake = new ClientUpgradeRequest();
			this.client.connect(
					this.listener,
					this.uri,
					handshake
			).get(
					this.timeoutSeconds,
					TimeUnit.SECONDS
			);
		} catch (Throwable e) {
			Throwable error = e;
			// Animaze unreachable: report the underlying cause.
			if (error instanceof TimeoutException
					|| error instanceof ExecutionException
					&& error.getCause() != null
					&& (error.getCause() instanceof ConnectException
					|| error.getCause() instanceof UnknownHostException))
			{
				String reason = "Could not contact Animaze on: " + this.uri
						+ ", verify the Plugin/API allowed, and it can be reached over the network";
				// The cause, when there is one, is passed on instead of the wrapper; a
				// TimeoutException with no cause is reported as itself.
				if (error.getCause() != null) {
					error = error.getCause();
				}
				AnimazeClient animaze = (AnimazeClient) ((QrResultHandler) this.callback).target;
				// The listener is told only when stop() returns true.
				if (animaze.stop()) {
					AnimazeClient.Listener clientListener = animaze.listener;
					if (clientListener != null) {
						clientListener.onError(animaze, reason, error);
					}
				}
				return;
			}

			// Any other failure is passed on unwrapped with a generic message.
			AnimazeClient animaze = (AnimazeClient) ((QrResultHandler) this.callback).target;
			if (animaze.stop()) {
				AnimazeClient.Listener clientListener = animaze.listener;
				if (clientListener != null) {
					clientListener.onError(animaze, "An unexpected exception during connect to Animaze", error);
				}
			}
		}
	}

	public final <R extends AMRequest, RR extends AMResponse> void send(R request, Consumer<RR> resultConsumer) {
		// The consumer is registered before the payload is written, so a fast reply finds it. When
		// there is no session, the payload is not sent and the entry stays in the map.
		this.listener.dispatcher.consumersById.put(request.id, resultConsumer);
		String jsonPayload = this.listener.mapper.toJson(request);
		Session session = this.listener.session;
		if (session == null) {
			this.listener.callback.getClass();
		} else {
			// The returned future is not awaited, so a failed write does not surface here.
			session.getRemote().sendStringByFuture(jsonPayload);
		}
	}
}
