/*
 * Global entry point providing per-project database configuration managers and their containers;
 * Guice binds it to DatabaseConfigurationManager, and instance fetches it from the global
 * injector.
 */
package ch.veltavan.ivy.database;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.database.internal.DatabaseConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(DatabaseConfigurationManager.class)
public interface IDatabaseConfigurationManager extends IResourceDataModelProvider<IProjectDatabaseConfigurationManager, IDatabaseConfigurationContainer>
{
  String CONFIG_FILE_NAME_WITH_EXTENSION = "databases.yaml";

  static IDatabaseConfigurationManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IDatabaseConfigurationManager.class);
  }
}
