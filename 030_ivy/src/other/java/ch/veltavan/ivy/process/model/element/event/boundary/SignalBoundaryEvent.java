package ch.veltavan.ivy.process.model.element.event.boundary;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;

/**
 * <p>
 * A {@link SignalBoundaryEvent} is a boundary event that receives signals.
 * </p>
 *
 */
public interface SignalBoundaryEvent extends BoundaryEvent, SignalReceiverEvent, Requestable
{

}
