// Stand-in for Jetty 9.4's WebSocketClient, as the obs-websocket client's connection, under the
// name this code uses.
package websocket;

import org.eclipse.jetty.websocket.client.WebSocketClient;

public final class ObsConnectionState extends WebSocketClient {
}
