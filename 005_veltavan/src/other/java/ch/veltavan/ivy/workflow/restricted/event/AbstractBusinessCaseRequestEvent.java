/*
 * Carries a business case to event handlers along with a flag that any handler can set through
 * preventDefaultAction; once set, nothing here clears it.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public class AbstractBusinessCaseRequestEvent
{
  public final IBusinessCase businessCase;
  private boolean preventDefaultAction;
  
  public AbstractBusinessCaseRequestEvent(IBusinessCase businessCase) {
    preventDefaultAction = false;
    this.businessCase= businessCase;
  }
  
  public boolean isPreventDefaultAction() {
    return preventDefaultAction;
  }
  
  public void preventDefaultAction() {
    preventDefaultAction = true;
  }
  
}
