/*
 * Adapts a process model version to a persistence context for the Eclipse adapter framework,
 * building each context around the one shared service manager.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;

import org.eclipse.core.runtime.IAdapterFactory;

public class PersistenceContextAdapterFactory implements IAdapterFactory
{
  private ProcessDataPersistenceServiceManager fServiceManager;

  public PersistenceContextAdapterFactory(ProcessDataPersistenceServiceManager serviceManager)
  {
    fServiceManager = serviceManager;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Both the source type and the requested type must match; any other pair yields null, which
    // tells the framework no adapter is available.
    if (adaptableObject instanceof IProcessModelVersion && adapterType == IPersistenceContext.class)
    {
      // A fresh context is built on every call.
      return new PersistenceContext(fServiceManager, (IProcessModelVersion)adaptableObject);
    }
    return null;
  }
  
  @Override
  public Class[] getAdapterList()
  {
    return new Class[] {IPersistenceContext.class};
  }

}
