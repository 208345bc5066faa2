/*
 * Adapts an Eclipse IProject to its IProjectRoleConfigurationManager by asking the role
 * configuration manager given at construction for the project's data model. The platform reads
 * getAdapterList to learn the one adapter type offered, then calls getAdapter. Other types,
 * non-project adaptables and lookups that throw ResourceDataModelException all return null.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * An <code>IAdapterFactory</code> responsible for getting the
 * <code>IProjectRoleConfigurationManager</code> for an in Eclipse registered
 * adaptable.
 */
public class RoleConfigurationManagerAdapterFactory implements IAdapterFactory {

  private static final Logger LOGGER = Logger.getClassLogger(RoleConfigurationManagerAdapterFactory.class);
  
  private final IRoleConfigurationManager roleConfigurationManager;
  
  public RoleConfigurationManagerAdapterFactory(IRoleConfigurationManager mgr) {
    roleConfigurationManager = mgr;
  }
  
  @Override
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    Object adapter = null;
    try {
      // Both the requested type and the adaptable kind must match. Otherwise adapter stays null,
      // which the platform treats as no adapter.
      if (IProjectRoleConfigurationManager.class.equals(adapterType) && adaptableObject instanceof IProject) {
        adapter = roleConfigurationManager.getProjectDataModelFor((IProject)adaptableObject);
      }
    } 
    catch (ResourceDataModelException ex) { 
      // The failure is only logged, so callers see null rather than an exception.
      LOGGER.error("Error while getting adapter for " + adapterType, ex);
    }
    return adapter;
  }
  
  @Override
  public Class<?>[] getAdapterList() {
    return new Class[] { IProjectRoleConfigurationManager.class };
  }
}
