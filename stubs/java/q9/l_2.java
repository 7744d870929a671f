// Stand-in for Jetty 9.4's WebSocketRemoteEndpoint under the name this code uses.
package q9;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;

public final class l_2 {
    public final RemoteEndpoint remote;

    public l_2(RemoteEndpoint remote) {
        this.remote = remote;
    }

    /** RemoteEndpoint.sendStringByFuture(text). */
    public void c(String text) {
        remote.sendStringByFuture(text);
    }
}
