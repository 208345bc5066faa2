/*
 * Base for bus events that ask for an action on a business case; a listener can veto the default
 * action through a flag the sender reads afterwards.
 */
package ch.veltavan.ivy.workflow.restricted.event;

import ch.veltavan.bus.AbstractErrorAwareEvent;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public class AbstractBusinessCaseRequestEvent extends AbstractErrorAwareEvent
{
  public final IBusinessCase businessCase;
  
  private boolean preventDefaultAction = false;
  
  public AbstractBusinessCaseRequestEvent(IBusinessCase businessCase)
  {
    this.businessCase = businessCase;
  }
  
  public boolean isPreventDefaultAction()
  {
    return preventDefaultAction;
  }
  
  /**
   * Sets the flag one way only: nothing in this class clears it once set.
   */
  public void preventDefaultAction()
  {
    preventDefaultAction = true;
  }
}
