package ch.veltavan.ivy.database;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.database.internal.DatabaseConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

/**
 * <p>
 * The IDatabaseConfigurationManager maintains the external database configurations of the projects.
 * </p>
 *
 * <p>
 * To get an instance of this interface use {@link #instance()}.
 * </p>
 */
@ImplementedBy(DatabaseConfigurationManager.class)
public interface IDatabaseConfigurationManager extends
    IResourceDataModelProvider<IProjectDatabaseConfigurationManager, IDatabaseConfigurationContainer>
{
  /**
   * The singleton external database configuration manager instance.
   *
   * @return The external database configuration manager
   */
  static IDatabaseConfigurationManager instance()
  {
    // @ImplementedBy binds this to DatabaseConfigurationManager, which is a @Singleton, so every
    // call returns the same manager instance from the global injector.
    return DiCore.getGlobalInjector().getInstance(IDatabaseConfigurationManager.class);
  }

}
