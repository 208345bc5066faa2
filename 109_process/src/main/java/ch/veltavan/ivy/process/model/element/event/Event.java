package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.model.element.ProcessElement;

/**
 * An Event in a Process is describing something that happened. Typically it has an impact on the
 * flow of control.
 */
public interface Event extends ProcessElement {
}
