package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.service.IService;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory that provides the service associated with a process model version.
 */
class ServiceAdapterFactory implements IAdapterFactory
{
  /**
   * {@inheritDoc}
   */
  @Override
  public Object getAdapter(Object srcObject, Class adapterType)
  {
   // Only a ProcessModelVersion adapts to IService. Everything else returns null, meaning not
   // adaptable.
   if (IService.class.equals(adapterType) && srcObject instanceof ProcessModelVersion)
   {
     return ((ProcessModelVersion)srcObject).getService();
   }

   return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class[] getAdapterList()
  {
    return new Class[] { IService.class };
  }
}
