/*
 * Adapts a workflow context either to its application or to that application's security context.
 * Every other request yields null.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.adapter.AdapterException;

import org.eclipse.core.runtime.IAdapterFactory;

public class WorkflowContextAdapterFactory implements IAdapterFactory
{

  @SuppressWarnings("unchecked")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (IApplication.class.equals(adapterType) && 
        adaptableObject instanceof WorkflowContext)
    {
      return ((WorkflowContext)adaptableObject).getApplication();
    }
    
    // The security context is reached through the application, and that lookup can fail with a
    // persistence error.
    if (ISecurityContext.class.equals(adapterType) &&
        adaptableObject instanceof WorkflowContext)
    {
      try
      {
        return ((WorkflowContext)adaptableObject).getApplication().getSecurityContext();
      }
      catch (PersistencyException ex)
      {
        // getAdapter declares no checked exceptions, so the persistence failure is wrapped in the
        // unchecked AdapterException and thrown on.
        throw new AdapterException(ex);
      }
    }
    
    return null;
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    return new Class[]{IApplication.class, ISecurityContext.class};
  }

}
