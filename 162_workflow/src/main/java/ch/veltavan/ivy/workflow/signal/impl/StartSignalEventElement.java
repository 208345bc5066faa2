/*
 * Describes a signal start element whose signal pattern string and business-case-attachment flag
 * are fixed when it is constructed. The getSignalPattern method parses the stored string on each
 * call, and getRawSignalPattern returns it unchanged.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.element.AbstractStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;

/**
 * Implementation of a signal start event element.
 *
 */
public class StartSignalEventElement extends AbstractStartElement implements IStartSignalEventElement
{
  private final String signalCodePattern;
  private final boolean attachToBusinessCase;

  public StartSignalEventElement(WorkflowProcessModelVersion wfPmv, ProcessStartInternal processStart, StartElementDefinition startDefinition, String signalCodePattern, boolean attachToBusinessCase)
  {
    // The same fixed list and flag are passed to the superclass for every signal start element,
    // whatever the constructor arguments.
    super(wfPmv, processStart, startDefinition, List.of("SYSTEM"), false); // TODO: security?
    this.signalCodePattern = signalCodePattern;
    this.attachToBusinessCase = attachToBusinessCase;
  }

  @Override
  public SignalCode getSignalPattern()
  {
    return SignalCode.of(signalCodePattern);
  }

  @Override
  public String getRawSignalPattern()
  {
    return signalCodePattern;
  }

  @Override
  public boolean shouldAttachToBusinessCase()
  {
    // When true, SignaledCaseCreator attaches the new case to the business case of the task that
    // sent the signal.
    return attachToBusinessCase;
  }

}
