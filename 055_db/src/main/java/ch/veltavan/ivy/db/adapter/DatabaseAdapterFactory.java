/*
 * Picks a database adapter from the JDBC driver that a connection configuration resolves to,
 * creates it, and binds it to a connection. Resolution goes from configuration to driver to
 * adapter class. If no driver is recognised or no class is registered for it, the default adapter
 * is used instead. A new adapter is built and initialized on every call.
 */
package ch.veltavan.ivy.db.adapter;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.as400.As400DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.db2.Db2DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.hsqldb.HsqlDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.mariadb.MariaDbDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.mssqlserver.MsSqlServerDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.mysql.MySqlDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.oracle.OracleDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.impl.postgres.PostgresDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class DatabaseAdapterFactory
{
  /**
   * Maps a driver to its adapter class. Several drivers share one class, e.g. all three HSQL
   * variants map to HsqlDatabaseAdapter. Every class registered here must extend
   * DefaultDatabaseAdapter and have a no-argument constructor, because create instantiates and
   * casts it reflectively.
   */
  private static final Map<JdbcDriver, Class<?>> adapters = new LinkedHashMap<>();
  
  static
  {
    adapters.put(JdbcDriver.DB2, Db2DatabaseAdapter.class);
    adapters.put(JdbcDriver.AS400, As400DatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.HSQL_DB_FILE, HsqlDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.HSQL_DB_MEMORY, HsqlDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.HSQL_DB_REMOTE, HsqlDatabaseAdapter.class);
    adapters.put(JdbcDriver.JTDS_SQL_SERVER, MsSqlServerDatabaseAdapter.class);
    adapters.put(JdbcDriver.MICROSOFT_SQL_SERVER, MsSqlServerDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.MICROSOFT_SQL_SERVER_4, MsSqlServerDatabaseAdapter.class);
    adapters.put(JdbcDriver.SPRINT_A, MsSqlServerDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.MYSQL, MySqlDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.MARIADB, MariaDbDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.ORACLE_OCI, OracleDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.ORACLE_THIN, OracleDatabaseAdapter.class);
    adapters.put(PlatformJdbcDriversProvider.POSTGRE_SQL, PostgresDatabaseAdapter.class);
  }

  /**
   * Construction and initialize are kept together so callers never receive an adapter that has not
   * yet been given its connection. For example, an HSQL_DB_MEMORY configuration yields a new
   * HsqlDatabaseAdapter initialized with the given connection.
   */
  public static DatabaseAdapter getDatabaseAdapter(DatabaseConnectionConfiguration dbConnectionConfig, Connection connection) throws SQLException
  {
    DefaultDatabaseAdapter adapter = create(dbConnectionConfig);
    adapter.initialize(connection);
    return adapter;
  }

  private static DefaultDatabaseAdapter create(DatabaseConnectionConfiguration dbConnectionConfig) throws SQLWrapperException
  {
    Optional<JdbcDriver> driver = JdbcDriver.forConnectionConfiguration(dbConnectionConfig);
    // The configuration matches no known driver, so the generic adapter is used.
    if (driver.isEmpty())
    {
      return DefaultDatabaseAdapter.create();
    }
    
    Class<?> databaseAdapterClass = adapters.get(driver.get());
    // A recognised driver that has no entry in the map also falls back to the generic adapter
    // below.
    if (databaseAdapterClass != null)
    {
      try
      {
        // The cast is inside the try, so a registered class that is not a DefaultDatabaseAdapter
        // is wrapped like any other instantiation failure.
        return (DefaultDatabaseAdapter) databaseAdapterClass.getDeclaredConstructor().newInstance();
      }
      catch (Exception ex)
      {
        throw new SQLWrapperException(ex);
      }
    }
    return DefaultDatabaseAdapter.create();
  }
}
