package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;

/**
 * An end event that is embedded into an CallSub element and connects to an "inscribed" path. The
 * embedded path is always connected to the variable <code>in</code>, the called process should hold
 * the data in this variable to its parent process. The embedded path replaces the hello-world path
 * that is usually connected by default to the CallSubStart element
 */
public interface EmbeddedEnd extends EndEvent, EmbeddedEvent {

}
