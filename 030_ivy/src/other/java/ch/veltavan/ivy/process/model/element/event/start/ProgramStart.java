/*
 * Tagged Java-based start event type with no members of its own.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;

public interface ProgramStart extends
        JavaBasedStartEvent,
        Tagable
{
}
