// Stand-in for the obs-websocket client's Authenticator under the name this code uses.
package auth;

import io.obswebsocket.community.client.authenticator.Authenticator;

public interface ObsAuthenticator extends Authenticator {
}
