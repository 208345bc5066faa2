/*
 * Contract for a searchable feature with a SignalCode that is changed in place through its setter.
 */
package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;
import ch.veltavan.ivy.process.model.value.SignalCode;

public interface SignalReceiverEvent extends SearchableFeature
{
  public SignalCode getSignalCode();

  public void setSignalCode(SignalCode signalCode);
}
