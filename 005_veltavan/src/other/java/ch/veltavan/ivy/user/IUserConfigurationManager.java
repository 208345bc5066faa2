package ch.veltavan.ivy.user;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.user.internal.UserConfigurationManager;

import com.google.inject.ImplementedBy;

/**
 * Access to data model in memory representation of YAML project users information.
 *
 * Handles the life cycle of user objects.
 * This interface controls providing and initializing {@link IUserConfiguration} instances
 * within the same project.
 *
 * @see IUserConfiguration
 */
@ImplementedBy(UserConfigurationManager.class)
public interface IUserConfigurationManager extends
        IResourceDataModelProvider<IProjectUserConfigurationManager,
                IUserConfiguration>
{
  /**
   * Name of the users file; the manager looks for it in the project's config folder.
   */
  String CONFIG_FILE_NAME_WITH_EXTENSION = "users.yaml";

  /**
   * @return an instance of IUserConfigurationManager.
   */
  static IUserConfigurationManager instance()
  {
    // Looked up through the global injector. The implementation is a singleton, so all callers
    // share one manager.
    return DiCore.getGlobalInjector().getInstance(IUserConfigurationManager.class);
  }

}
