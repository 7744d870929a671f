// Stand-in for the obs-websocket client's NoOpAuthenticator under the name this code uses.
package support;

import auth.ObsAuthenticator;

import io.obswebsocket.community.client.authenticator.NoOpAuthenticator;

public final class NoAuthenticator extends NoOpAuthenticator implements ObsAuthenticator {
}
