// Stand-in for Jetty 9.4's WebSocketClient under the name this code uses: w is its policy, R0 its
// connect(listener, uri, request); a stop asked on one of its own threads runs on another.
package o9;

import org.eclipse.jetty.util.thread.QueuedThreadPool;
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

    /**
     * Jetty's stop joins this client's thread pool, so asked on one of its threads (from a websocket
     * callback) it would wait there for the pool's stop timeout (~30 s): then the stop leaves that
     * thread.
     */
    @Override
    protected void doStop() throws Exception {
        if (!Thread.currentThread().getName().startsWith(((QueuedThreadPool) getExecutor()).getName() + "-")) {
            super.doStop();
            return;
        }
        new Thread(() -> {
            try {
                super.doStop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "stop " + this).start();
    }
}
