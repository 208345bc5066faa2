/*
 * Request event for destroying a business case, carrying the case and the inherited
 * prevent-default flag.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public class BusinessCaseDestroyRequestEvent extends AbstractBusinessCaseRequestEvent
{
  public BusinessCaseDestroyRequestEvent(IBusinessCase businessCase)
  {
    super(businessCase);
  }
}
