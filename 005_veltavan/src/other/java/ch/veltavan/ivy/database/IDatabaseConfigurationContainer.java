/*
 * Savable holder of external database configurations addressed by key. Lookup, add and remove work
 * on IDatabaseDefaultConfiguration entries, and getData and setData expose the backing
 * Databaseconfigs model.
 */
package ch.veltavan.ivy.database;

import ch.veltavan.ivy.database.internal.model.Databaseconfigs;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.List;

public interface IDatabaseConfigurationContainer extends ISavableResourceDataModel
{
  List<IDatabaseDefaultConfiguration> getExternalDatabaseConfigurations();

  IDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String key);

  IDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String key);

  void removeExternalDatabaseConfiguration(IDatabaseDefaultConfiguration databaseConfig);

  Databaseconfigs getData();

  void setData(Databaseconfigs data);
}
