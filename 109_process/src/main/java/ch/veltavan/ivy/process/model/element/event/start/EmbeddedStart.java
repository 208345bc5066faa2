package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;

/**
 * Embedded start
 */
public interface EmbeddedStart extends StartEvent, EmbeddedEvent {

}
