// Stand-in for Jetty 9.4's ClientUpgradeRequest under the name this code uses.
package o9;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

public final class a_2 extends ClientUpgradeRequest {
}
