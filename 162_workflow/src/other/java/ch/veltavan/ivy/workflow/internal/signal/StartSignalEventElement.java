/*
 * Describes a start element that is triggered by signals. It keeps the signal code pattern as a
 * raw string and a flag that controls whether cases it starts are linked to the sender's business
 * case.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.element.AbstractStartElement;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

public class StartSignalEventElement extends AbstractStartElement implements IStartSignalEventElement
{
  
  private final String signalCodePattern;
  private final boolean attachToBusinessCase;

  public StartSignalEventElement(WorkflowProcessModelVersion wfPmv, ProcessStartInternal processStart,
          StartElementDefinition startDefinition, String signalCodePattern, boolean attachToBusinessCase)
  {
    super(wfPmv, processStart, startDefinition, "SYSTEM");
    this.signalCodePattern = signalCodePattern;
    this.attachToBusinessCase = attachToBusinessCase;
  }

  @Override
  public SignalCode getSignalPattern()
  {
    // Builds a new SignalCode from the raw string on every call; getRawSignalPattern returns the
    // same string as it is.
    return new SignalCode(signalCodePattern);
  }

  @Override
  public String getRawSignalPattern()
  {
    return signalCodePattern;
  }

  @Override
  public boolean shouldAttachToBusinessCase()
  {
    // SignaledCaseCreator reads this flag both when picking the business case id and when making
    // sure that business case is running.
    return attachToBusinessCase;
  }
}
