package dev.valmerio.unlegitlibrary.event;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands each executed event, on the caller's thread, to the listeners subscribed to its type or
 * one of its supertypes, in the order they subscribed.
 */
public class EventManager {

    /**
     * Copy-on-write, so a subscribe during executeEvent cannot break the running loop. The new
     * handler is not called for the event already being delivered.
     */
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public <E extends Event> void subscribe(Class<E> eventClass, Consumer<? super E> handler) {
        subscriptions.add(new Subscription<>(eventClass, handler));
    }

    public void executeEvent(Event event) {
        for (Subscription<?> subscription : subscriptions)
            subscription.deliver(event);
    }

    private record Subscription<E extends Event>(Class<E> eventClass, Consumer<? super E> handler) {
        void deliver(Event event) {
            // isInstance also matches subclasses; a null event matches no subscription and reaches
            // no handler.
            if (eventClass.isInstance(event))
                handler.accept(eventClass.cast(event));
        }
    }
}
