/*
 * Shared base for the system database commands. Both helpers read the configured settings through
 * SystemDatabaseSetup.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.server.configuration.command.AbstractCommand;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseSetup;

/**
 * Base class for {@link CommandLine} based commands working on the system
 * database
 * 
 *
 */
public abstract class AbstractDbCommand extends AbstractCommand
{
  protected static SystemDatabaseConfig getSystemDbConfig()
  {
    return SystemDatabaseSetup.getConfiguredSystemDatabaseConfig();
  }

  /**
   * Calls getSystemDbConfig on every call rather than caching a value, so each caller gets the
   * connection part of whatever SystemDatabaseSetup currently returns.
   */
  protected static DatabaseConnectionConfiguration getDbConnectionConfig()
  {
    return getSystemDbConfig().getDbConnectionConfig();
  }
}
