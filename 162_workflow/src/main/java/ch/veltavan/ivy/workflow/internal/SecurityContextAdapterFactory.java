/*
 * Adapts a security context to its workflow context. The security context is first asked for its
 * application through its own adapter lookup, and the workflow manager then maps that application
 * to the matching workflow context.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import org.eclipse.core.runtime.IAdapterFactory;

public class SecurityContextAdapterFactory implements IAdapterFactory
{
  private WorkflowManager workflowManager;
  
  public SecurityContextAdapterFactory(WorkflowManager _workflowManager)
  {
    workflowManager = _workflowManager;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other requested type or adaptable object yields null, the factory's way of saying it
    // cannot adapt.
    if (IWorkflowContext.class.equals(adapterType) && 
        adaptableObject instanceof ISecurityContext)
    {
      return workflowManager.getWorkflowContext((IApplication)((ISecurityContext)adaptableObject).getAdapter(IApplication.class));
    }
        
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class[] getAdapterList()
  {
    return new Class[]{IWorkflowContext.class};
  }

}
