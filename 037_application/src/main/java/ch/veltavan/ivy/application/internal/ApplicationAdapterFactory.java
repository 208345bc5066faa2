/*
 * Adapts a security context to the application that has the same id, looked up through the
 * configuration manager given at construction. It returns null for any other adapter type or
 * source object.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.adapter.AdapterException;

import org.eclipse.core.runtime.IAdapterFactory;

class ApplicationAdapterFactory implements IAdapterFactory
{
  private ApplicationConfigurationManager manager;

  ApplicationAdapterFactory(ApplicationConfigurationManager _manager)
  {
    manager = _manager;
  }

  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (IApplication.class.equals(adapterType) && adaptableObject instanceof ISecurityContext)
    {
      try
      {
        return manager.findApplication(((ISecurityContext)adaptableObject).getId());
      }
      catch (PersistencyException ex)
      {
        // The checked persistence failure is wrapped in an unchecked AdapterException because
        // getAdapter cannot declare checked exceptions.
        throw new AdapterException(ex);
      }
    }
    return null;
  }

  @SuppressWarnings("rawtypes")
  public Class<?>[] getAdapterList()
  {
    return new Class[] {IApplication.class};
  }
}
