/*
 * Mutable holder for the list of database configurations that the YAML reader fills and the
 * serializer walks. getDatabaseConfigs replaces a null list, e.g. after setDatabaseConfigs(null),
 * with a new empty one.
 */
package ch.veltavan.ivy.database.internal.model;

import java.util.ArrayList;
import java.util.List;

public class Databaseconfigs
{

  public List<DatabaseConfig> databaseConfigs = new ArrayList<>();

  public Databaseconfigs()
  {
    databaseConfigs = new ArrayList<>();
  }

  public List<DatabaseConfig> getDatabaseConfigs()
  {
    if (databaseConfigs == null)
    {
      databaseConfigs = new ArrayList<>();
    }
    return databaseConfigs;
  }

  public void setDatabaseConfigs(List<DatabaseConfig> databaseConfigs)
  {
    this.databaseConfigs = databaseConfigs;
  }
}
