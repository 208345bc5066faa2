/*
 * Supplies the IProjectUserConfigurationManager for an Eclipse IProject, fetched from the user
 * configuration manager passed to the constructor. getAdapter answers only when the requested type
 * is the one listed by getAdapterList and the adaptable is a project. Every other request, and any
 * lookup failing with ResourceDataModelException, returns null.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * An <code>IAdapterFactory</code> responsible for getting the
 * <code>IProjectUserConfigurationManager</code> for an in Eclipse registered
 * adaptable.
 */
class UserConfigurationManagerAdapterFactory implements IAdapterFactory {

  private static final Logger LOGGER = Logger.getClassLogger(UserConfigurationManagerAdapterFactory.class);
  
  private final IUserConfigurationManager userConfigurationManager;
  
  public UserConfigurationManagerAdapterFactory(IUserConfigurationManager mgr) {
    userConfigurationManager = mgr;
  }
  
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    Object adapter = null;
    try {
      if (IProjectUserConfigurationManager.class.equals(adapterType) && adaptableObject instanceof IProject) {
        adapter = userConfigurationManager.getProjectDataModelFor((IProject)adaptableObject);
      }
    } 
    catch (ResourceDataModelException ex) { 
      // Logging swallows the exception, so the caller gets null and cannot tell a failed lookup
      // from an unsupported request.
      LOGGER.error("Error while getting adapter for IProjectUserConfigurationManager.", ex);
    }
    return adapter;
  }
  
  @Override
  public Class<?>[] getAdapterList() {
    // Must list the same type that getAdapter checks for.
    return new Class[] { IProjectUserConfigurationManager.class };
  }
}
