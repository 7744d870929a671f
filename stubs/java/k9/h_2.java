// Stand-in for the Jetty 9.4 websocket Session under the name this code uses (see q9.n).
package k9;

public interface h_2 {
    /** Session.close(). */
    void close();

    /** Session.close(StatusCode.SERVER_ERROR, reason). */
    void r(String reason);

    /** Session.getRemote(). */
    q9.l_2 L();
}
