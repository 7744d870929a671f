// Stand-in for Jetty 9.4's @WebSocket settings under the name this code uses. Jetty drives the
// annotated classes as WebSocketListeners, which ignore it; the limits reach the real policy
// through k9.q_2.
package l9;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface f_2 {
    int maxIdleTime() default -2;

    int maxTextMessageSize() default -2;
}
