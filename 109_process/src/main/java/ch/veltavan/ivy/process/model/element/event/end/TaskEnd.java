package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * A Task End ends a Human Task Activity and will Trigger the next Task Switch Gateway Task Switch
 * Event.
 */
public interface TaskEnd extends EndEvent, Tagable {

}
