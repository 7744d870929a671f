// Stand-in for Jetty 9.4's WebSocketSession under the name this code uses; hands on to the real
// session that Jetty opened.
package q9;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;

public final class n implements k9.h_2 {
    public final Session session;

    public n(Session session) {
        this.session = session;
    }

    @Override
    public void close() {
        session.close();
    }

    @Override
    public void r(String reason) {
        session.close(StatusCode.SERVER_ERROR, reason);
    }

    @Override
    public l_2 L() {
        return new l_2(session.getRemote());
    }
}
