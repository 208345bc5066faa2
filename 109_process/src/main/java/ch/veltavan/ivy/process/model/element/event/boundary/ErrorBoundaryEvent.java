package ch.veltavan.ivy.process.model.element.event.boundary;

import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;

/**
 * Defines the handling of a technical or business error.
 */
public interface ErrorBoundaryEvent extends BoundaryEvent, ErrorCatcherEvent {

}
