/*
 * Forwards each event and request callback to the listener set by wrapping its details in an
 * action constructed with code 6 and dispatching it.
 */
package app.core;

import java.util.Set;

public final class EventListener2 extends ListenerSet implements EventCallbacks {

    public EventListener2(Set set) {
        super(set);
    }

    @Override
    public final void onEvent(EventDetails details) {
        EventAction action = new EventAction(6, details);
        dispatch(action);
    }

    @Override
    public final void onRequest(RequestDetails details) {
        RequestAction action = new RequestAction(6, details);
        dispatch(action);
    }
}
