/*
 * Gets the role configuration provider from the global dependency injector, which binds it to
 * RoleConfigurationManager by default; IProjectRoleConfigurationManager.of uses it to reach each
 * project's roles.
 */
package ch.veltavan.ivy.role;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.role.internal.RoleConfigurationManager;

import com.google.inject.ImplementedBy;

/**
 * Manager for the {@link IRoleConfiguration} which are available to a {@link ProjectModel}.
 */
@ImplementedBy(RoleConfigurationManager.class)
public interface IRoleConfigurationManager extends //
    IResourceDataModelProvider<IProjectRoleConfigurationManager, IRoleConfiguration> {

  String CONFIG_FILE_NAME_WITH_EXTENSION = "roles.yaml";

  static IRoleConfigurationManager instance() {
    return DiCore.getGlobalInjector().getInstance(IRoleConfigurationManager.class);
  }

}
