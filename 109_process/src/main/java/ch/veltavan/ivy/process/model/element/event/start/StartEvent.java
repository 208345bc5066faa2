package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.event.Event;

/**
 * An event which starts a process.
 */
public interface StartEvent extends Event {

}
