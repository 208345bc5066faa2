/*
 * Gives the database commands the system database configuration and its connection part, both
 * fetched through SystemDatabaseSetup on every call.
 */
package ch.veltavan.ivy.engine.cli.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.engine.cli.command.AbstractCommand;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;

public abstract class AbstractDbCommand extends AbstractCommand
{
  protected static SystemDatabaseConfig getSystemDbConfig()
  {
    return SystemDatabaseSetup.getConfiguredSystemDatabaseConfig();
  }
  
  protected static DatabaseConnectionConfiguration getDbConnectionConfig()
  {
    return getSystemDbConfig().getDbConnectionConfig();
  }
  
}
