// Stand-in for Jetty 9.4's WebSocketPolicy under the name this code uses: the app writes the idle
// timeout (f) and the maximum text message size (a), and o9.c_2 applies them to the real policy.
package k9;

public final class q_2 {
    public long f;
    public int a;

    public q_2(long idleTimeout, int maxTextMessageSize) {
        f = idleTimeout;
        a = maxTextMessageSize;
    }

    /** WebSocketPolicy.assertGreaterThan: value must be at least min. */
    public static void a(long value, long min, String name) {
        if (value < min) {
            throw new IllegalArgumentException(name + " [" + value + "] must be a greater than or equal to " + min);
        }
    }
}
