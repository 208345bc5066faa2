/*
 * Lets an IProcessModelVersion be adapted to IProjectWebserviceProvider by asking the
 * WebserviceConfigManager for the project's web service data model. Any other adapter type or
 * source object yields null.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;

import org.eclipse.core.runtime.IAdapterFactory;

class ProjectWebserviceProviderAdapterFactory implements IAdapterFactory
{
  private WebserviceConfigManager fWebServiceConfigManager;
  
  public ProjectWebserviceProviderAdapterFactory(WebserviceConfigManager manager)
  {
    fWebServiceConfigManager = manager;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (adapterType != IProjectWebserviceProvider.class)
    {
      return null;
    }

    // adaption from IProcessModelVersion
    if(adaptableObject instanceof IProcessModelVersion)
    {
      IProcessModelVersion pmv = (IProcessModelVersion) adaptableObject;

      try
      {
        return fWebServiceConfigManager.getProjectDataModelFor(pmv);
      }
      catch(ResourceDataModelException e)
      {
        // A data model failure is printed and the method falls through to return null, so callers
        // cannot tell it apart from an unsupported object.
        e.printStackTrace();
      }
    }
    
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<?>[] getAdapterList()
  {
    // This must list the one type that getAdapter answers for.
    Class[] adaptedTypes = new Class[]{IProjectWebserviceProvider.class};
    return adaptedTypes;
  }

}
