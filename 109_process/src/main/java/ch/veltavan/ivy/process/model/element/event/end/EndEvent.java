package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.event.Event;

/**
 * An End Event ends a processes path.
 */
public interface EndEvent extends Event {

}
