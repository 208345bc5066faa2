/*
 * Adapts an IApplication to its IWorkflowContext by asking the shared WorkflowManager. It offers
 * only that one adapter type and returns null for any other requested type or adaptable object.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import org.eclipse.core.runtime.IAdapterFactory;

public class ApplicationAdapterFactory implements IAdapterFactory
{
  private WorkflowManager workflowManager;
  
  public ApplicationAdapterFactory(WorkflowManager _workflowManager)
  {
    this.workflowManager = _workflowManager;
  }

  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Stays null unless both the adapter type and the object's type match.
    Object result = null; 
    if (IWorkflowContext.class.equals(adapterType) &&
        adaptableObject instanceof IApplication)
    {
      result = workflowManager.getWorkflowContext((IApplication)adaptableObject);
    }
    
    return result;
  }

  public Class[] getAdapterList()
  {
    return new Class[] { IWorkflowContext.class };
  }
}
