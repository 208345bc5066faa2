/*
 * Signal-receiving start event with output script, request and tag support. Its one extra boolean
 * property has the getter shouldAttachToBusinessCase rather than an is-prefixed name and pairs
 * with setAttachToBusinessCase.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;

public interface SignalStartEvent extends
        StartEvent,
        ScriptableOutput,
        Requestable,
        SignalReceiverEvent,
        Tagable
{
  boolean shouldAttachToBusinessCase();

  void setAttachToBusinessCase(boolean attachToBusinessCase);
}
