/*
 * Lets adaptation turn process model versions and projects into their project configuration
 * manager, and any project configuration manager into the ConfigurationManager passed to the
 * constructor. All other object and type pairs return null. Exceptions during lookup are logged as
 * warnings and also yield null.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectConfigurationManagerAdapterFactory implements IAdapterFactory
{
  private final static Logger LOGGER = Logger.getPackageLogger(ProjectConfigurationManagerAdapterFactory.class);

  private ConfigurationManager manager;

  public ProjectConfigurationManagerAdapterFactory(ConfigurationManager _manager)
  {
    manager = _manager;
  }

  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    try
    {
      if (IProjectConfigurationManager.class.equals( adapterType))
      {
        if (adaptableObject instanceof IProcessModelVersion)
        {
          return manager.getProjectConfigurationManager((IProcessModelVersion)adaptableObject);
        }
        else if (adaptableObject instanceof IProject)
        {
          return manager.getProjectConfigurationManager((IProject)adaptableObject);
        }
      }
      
      if (IConfigurationManager.class.equals( adapterType))
      {
        if (adaptableObject instanceof IProjectConfigurationManager)
        {
          return manager;
        }
      }
      return null;
    }
    catch (Exception ex)
    {
      LOGGER.warn("Could not adapt to IProjectConfigurationManager", ex);
      return null;
    }      
  }

  @Override
  public Class[] getAdapterList()
  {
    // Names exactly the two adapter types getAdapter answers, so the adapter manager sends only
    // requests for them to this factory.
    return new Class[] {IProjectConfigurationManager.class, IConfigurationManager.class };
  }
}
