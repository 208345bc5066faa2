/*
 * Lets Eclipse projects be adapted to IProjectLibraryConfigurationManager by fetching each
 * project's data model from the LibraryConfigurationManager supplied at construction.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class LibraryConfigurationManagerAdapterFactory implements IAdapterFactory
{
  private final static Logger LOGGER = Logger.getLogger(LibraryConfigurationManagerAdapterFactory.class);
  private LibraryConfigurationManager manager;
  
  public LibraryConfigurationManagerAdapterFactory(LibraryConfigurationManager manager)
  {
    API.checkParameterNotNull(manager, "manager");
    this.manager = manager;
  }

  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    // Any other adapter type or adaptable object gives null. So does a failed model lookup, which
    // is logged here instead of being thrown to the caller.
    if (IProjectLibraryConfigurationManager.class.equals(adapterType) && adaptableObject instanceof IProject)
    {
      try
      {
        return manager.getProjectDataModelFor((IProject) adaptableObject);
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.error("Could not get library configuration", ex);
      }
    }
    return null;
  }
  
  @Override
  public Class<?>[] getAdapterList()
  {
    // The adapter list names only the one type for which getAdapter can return a non-null result.
    return new Class[]{IProjectLibraryConfigurationManager.class};
  }
}
