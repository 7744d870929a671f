// Stand-in for Jetty 9.4's WebSocketListener under the name this code uses: Jetty calls the real
// listener methods, which hand on to the short names the app implements.
package k9;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

public interface n extends WebSocketListener {
    /** A text message arrived. */
    void a(String message);

    /** The connection failed. */
    void b(Throwable cause);

    /** The session opened. */
    void d(q9.n session);

    /** A binary message arrived. */
    void f();

    /** The session closed. */
    void h();

    @Override
    default void onWebSocketText(String message) {
        a(message);
    }

    @Override
    default void onWebSocketError(Throwable cause) {
        b(cause);
    }

    @Override
    default void onWebSocketConnect(Session session) {
        d(new q9.n(session));
    }

    @Override
    default void onWebSocketBinary(byte[] payload, int offset, int length) {
        f();
    }

    @Override
    default void onWebSocketClose(int statusCode, String reason) {
        h();
    }
}
