/*
 * Adapts a session to its workflow session by reading the session attribute stored under a fixed
 * key. No workflow session is created here.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import org.eclipse.core.runtime.IAdapterFactory;

public class SessionAdapterFactory implements IAdapterFactory
{
  @SuppressWarnings("unchecked")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other requested type or adaptable object yields null, so no adaptation is offered.
    if (IWorkflowSession.class.equals(adapterType) && 
        adaptableObject instanceof ISession)
    {
      return ((ISession)adaptableObject).getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession");
    }
        
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class[] getAdapterList()
  {
    return new Class[]{IWorkflowSession.class};
  }

}
