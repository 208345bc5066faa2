/*
 * Adapts an IProcessModelVersion to its IWorkflowProcessModelVersion through the shared
 * WorkflowManager. Only that adapter type is offered, and null is returned whenever the requested
 * type or the adaptable object does not match.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import org.eclipse.core.runtime.IAdapterFactory;

public class ProcessModelVersionAdapterFactory implements IAdapterFactory
{
  private WorkflowManager workflowManager;
  
  public ProcessModelVersionAdapterFactory(WorkflowManager _workflowManager)
  {
    this.workflowManager = _workflowManager;
  }

  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    Object result = null; 
    if (IWorkflowProcessModelVersion.class.equals(adapterType) &&
        adaptableObject instanceof IProcessModelVersion)
    {
      result = workflowManager.getWorkflowProcessModelVersion((IProcessModelVersion)adaptableObject);
    }
    
    return result;
  }

  public Class[] getAdapterList()
  {
    return new Class[] { IWorkflowProcessModelVersion.class };
  }
}
