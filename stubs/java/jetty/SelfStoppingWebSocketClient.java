// Jetty 9.4's WebSocketClient, whose stop, asked on one of its own threads, runs on another.
package jetty;

import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public final class SelfStoppingWebSocketClient extends WebSocketClient {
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
