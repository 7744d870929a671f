// Stand-in for the obs-websocket client's AuthenticatorImpl (v5 password challenge) under the name
// this code uses.
package auth;

import io.obswebsocket.community.client.authenticator.AuthenticatorImpl;

public final class PasswordAuthenticator extends AuthenticatorImpl implements ObsAuthenticator {
    public PasswordAuthenticator(String password) {
        super(password);
    }
}
