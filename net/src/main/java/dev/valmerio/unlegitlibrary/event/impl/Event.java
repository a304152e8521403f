package dev.valmerio.unlegitlibrary.event.impl;

/**
 * Base of every event handed to an {@link dev.valmerio.unlegitlibrary.event.EventManager}.
 */
public abstract class Event {
}
