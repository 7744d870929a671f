// Stand-in for Jetty 9.4's WebSocketClient under the name this code uses: w is its policy, R0 its
// connect(listener, uri, request).
package o9;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.WebSocketClient;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Future;

public final class c_2 extends WebSocketClient {
    public final k9.q_2 w = new k9.q_2(getPolicy().getIdleTimeout(), getPolicy().getMaxTextMessageSize());

    public Future<Session> R0(Object listener, URI uri, a_2 request) throws IOException {
        getPolicy().setIdleTimeout(w.f);
        getPolicy().setMaxTextMessageSize(w.a);
        return connect(listener, uri, request);
    }
}
