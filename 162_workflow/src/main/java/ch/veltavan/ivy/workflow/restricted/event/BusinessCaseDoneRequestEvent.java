/*
 * Request event for marking a business case done, carrying the case and the inherited
 * prevent-default flag.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public class BusinessCaseDoneRequestEvent extends AbstractBusinessCaseRequestEvent
{
  public BusinessCaseDoneRequestEvent(IBusinessCase businessCase)
  {
    super(businessCase);
  }
}
