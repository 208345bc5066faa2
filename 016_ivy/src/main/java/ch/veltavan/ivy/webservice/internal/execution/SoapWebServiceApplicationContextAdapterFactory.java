/*
 * Adapts an IApplication to its SoapWebServiceApplicationContext through the Eclipse adapter
 * mechanism, fetching the context from the injected WebserviceExecutionManager.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;

import javax.inject.Inject;

import org.eclipse.core.runtime.IAdapterFactory;

public class SoapWebServiceApplicationContextAdapterFactory implements IAdapterFactory
{
  @Inject
  private WebserviceExecutionManager manager;

  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other adapter type or adaptable object yields null, which an adapter factory returns
    // when it cannot adapt.
    if (SoapWebServiceApplicationContext.class.equals(adapterType)
            && adaptableObject instanceof IApplication)
    {
      return manager.getSoapWebServiceApplicationContext((IApplication) adaptableObject);
    }
    return null;
  }

  @Override
  public Class[] getAdapterList()
  {
    return new Class[]{SoapWebServiceApplicationContext.class};
  }

}
