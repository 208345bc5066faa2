/*
 * Finds the role configuration manager through the global dependency injector, which by default
 * binds it to RoleConfigurationManager.
 */
package ch.veltavan.ivy.role;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.role.internal.RoleConfigurationManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(RoleConfigurationManager.class)
public interface IRoleConfigurationManager extends IResourceDataModelProvider<IProjectRoleConfigurationManager, IRoleConfiguration>
{
  /**
   * Role hierarchies are stored per project in a file with this name.
   */
  public static String CONFIG_FILE_NAME_WITH_EXTENSION = "roles.xml";

  /**
   * retrieve the singelton instance of this role configuration conroller
   * @return the singleton
   */
  static IRoleConfigurationManager instance()
  {
    // The lookup through the global injector runs on every call.
    return DiCore.getGlobalInjector().getInstance(IRoleConfigurationManager.class);
  }
}
