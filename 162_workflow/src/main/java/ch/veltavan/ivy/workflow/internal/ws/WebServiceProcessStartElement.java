/*
 * A start element of a web service process. It adds a signature to the start element state that
 * AbstractStartElement keeps for the version, process start, definition, roles and anonymous flag.
 * WebServiceProcess registers each instance under this signature and refuses a second element with
 * the same one.
 */
package ch.veltavan.ivy.workflow.internal.ws;

import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.element.AbstractStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.List;

public class WebServiceProcessStartElement extends AbstractStartElement implements IWebServiceProcessStartElement
{
  /**
   * Registry key in WebServiceProcess; it is set once in the constructor and never changes.
   */
  private final String signature;

  public WebServiceProcessStartElement(WorkflowProcessModelVersion wfPmv, ProcessStartInternal processStart, StartElementDefinition startDefinition,
          String signature, List<String> roles, boolean anonymous)
  {
    super(wfPmv, processStart, startDefinition, roles, anonymous);
    this.signature = signature;
  }

  @Override
  public String getSignature()
  {
    return signature;
  }

}
