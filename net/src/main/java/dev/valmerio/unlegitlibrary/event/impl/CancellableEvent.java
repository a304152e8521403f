package dev.valmerio.unlegitlibrary.event.impl;

import lombok.Getter;
import lombok.Setter;

/**
 * An event that a listener can cancel.
 */
@Getter
@Setter
public abstract class CancellableEvent extends Event {

    /**
     * False until a listener sets it. EventManager still delivers a cancelled event to every
     * remaining listener.
     */
    private boolean cancelled;
}
