/*
 * Request event for moving a business case to another stage; next to the case and the
 * prevent-default flag it carries the target StageId.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;

public class CaseStageChangingEvent extends AbstractBusinessCaseRequestEvent
{
  public final StageId newStageId;
  
  public CaseStageChangingEvent(IBusinessCase businessCase, StageId newStageId)
  {
    super(businessCase);
    this.newStageId = newStageId;
  }
}
