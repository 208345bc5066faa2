package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.event.Event;

/**
 * An Intermediate Events occur after an activity has already been started. Intermediate Events
 * describe something happening inside the flow diagram between start and end.
 */
public interface IntermediateEvent extends Event {
}
