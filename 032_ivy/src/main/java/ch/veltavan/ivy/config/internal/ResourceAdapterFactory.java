/*
 * Adapts configuration classes, configurations and project configuration managers to an IResource.
 * It takes their content object or CMS and asks that entity for its IResource adapter. Requests
 * for any other type or object return null, and exceptions are logged and also yield null.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.cm.IContentManagementEntity;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class ResourceAdapterFactory implements IAdapterFactory
{
  private final static Logger LOGGER = Logger.getClassLogger(ResourceAdapterFactory.class);

  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    try
    {
      if (!IResource.class.equals( adapterType))
      {
        return null;
      }
      
      Object o = null;
      if (adaptableObject instanceof ConfigurationClass)
      {
        o = ((ConfigurationClass)adaptableObject).getContentObject();
      }
      else if (adaptableObject instanceof Configuration)
      {
        o = ((Configuration)adaptableObject).getContentObject();
      }
      else if (adaptableObject instanceof ProjectConfigurationManagerCms)
      {
        o = ((ProjectConfigurationManagerCms)adaptableObject).getCms();
      }
      if (o == null)
      {
        return null;
      }
      // The cast expects an IContentManagementEntity. Any exception here, a ClassCastException
      // included, is caught below and yields null.
      return ((IContentManagementEntity)o).getAdapter(IResource.class);
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not adapt to IResource", ex);
      return null;
    }      
  }

  @Override
  public Class[] getAdapterList()
  {
    return new Class[] {IResource.class};
  }
}
