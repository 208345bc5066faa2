/*
 * Adapts an IApplication to its RestWebServiceApplicationContext through the Eclipse adapter
 * mechanism, fetching the context from the injected RestClientExecutionManager.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;

import javax.inject.Inject;

import org.eclipse.core.runtime.IAdapterFactory;

public class RestWebServiceApplicationContextAdapterFactory implements IAdapterFactory
{
  @Inject
  private RestClientExecutionManager manager;

  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other adapter type or adaptable object yields null, which an adapter factory returns
    // when it cannot adapt.
    if (RestWebServiceApplicationContext.class.equals(adapterType)
            && adaptableObject instanceof IApplication)
    {
      return manager.getRestWebServiceApplicationContext((IApplication) adaptableObject);
    }
    return null;
  }

  @Override
  public Class[] getAdapterList()
  {
    return new Class[]{RestWebServiceApplicationContext.class};
  }
}
