/*
 * Chooses and initializes the metadata adapter for a database connection. The configuration is
 * first mapped to a known JDBC driver, and the driver to an adapter class in a static table. When
 * there is no driver, or the driver has no table entry, the adapter is chosen from the product
 * name the connection reports, and the default adapter is the final fallback. The chosen adapter
 * is bound to the connection before it is returned.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.as400.As400DatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.db2.Db2DatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.hsql.HsqlDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.informix.InformixDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.instantdb.InstantDbDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.msaccess.MsAccessDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.mssqlserver.MsSqlServerDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.mysql.MySqlDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.oracle.OracleDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the appropiate database adapter to access the meta data of a
 * database.
 */
public class DatabaseAdapterFactory
{
  /**
   * Filled once in the static block and only read afterwards. Several drivers map to the same
   * adapter class, for example all three HSQL variants.
   */
  private static Map<JdbcDriver, Class<?>> databaseAdapters = new LinkedHashMap<JdbcDriver, Class<?>>();

  static
  {
    databaseAdapters.put(JdbcDriver.DB2, Db2DatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.AS400, As400DatabaseAdapter.class);

    databaseAdapters.put(JdbcDriver.HSQL_DB_FILE, HsqlDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.HSQL_DB_MEMORY, HsqlDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.HSQL_DB_REMOTE, HsqlDatabaseAdapter.class);

    databaseAdapters.put(JdbcDriver.INSTANT_DB, InstantDbDatabaseAdapter.class);

    databaseAdapters.put(JdbcDriver.JTDS_SQL_SERVER, MsSqlServerDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.MICROSOFT_SQL_SERVER, MsSqlServerDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.MICROSOFT_SQL_SERVER_4, MsSqlServerDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.SPRINT_A, MsSqlServerDatabaseAdapter.class);

    databaseAdapters.put(JdbcDriver.MYSQL, MySqlDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.MYSQL_OLD, MySqlDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.ORACLE_OCI, OracleDatabaseAdapter.class);
    databaseAdapters.put(JdbcDriver.ORACLE_THIN, OracleDatabaseAdapter.class);
  }

  /**
   * Factory method
   */
  public static IDatabaseAdapter getDatabaseAdapter(DatabaseConnectionConfiguration databaseConnectionConfiguration, Connection connection) throws SQLException
  {
    DatabaseAdapter databaseAdapter = createDatabaseAdapter(databaseConnectionConfiguration, connection);
    // Binds the adapter to the connection; every adapter is returned only after this step.
    databaseAdapter.initialize(connection);
    return databaseAdapter;
  }

  private static DatabaseAdapter createDatabaseAdapter(DatabaseConnectionConfiguration databaseConnectionConfiguration,
      Connection dbConnection) throws SQLWrapperException
  {
    // When no driver matches the configuration, the adapter is detected by the product name of the
    // connection.
    JdbcDriver driver = JdbcDriver.getJdbcDriverForConnectionConfiguration(databaseConnectionConfiguration);
    if (driver == null)
    {
      return createDatabaseAdapterForUnknownDriver(dbConnection);
    }

    Class<?> databaseAdapterClass = databaseAdapters.get(driver);
    // A driver that is found but absent from the table falls through to detection by product name
    // instead of failing.
    if (databaseAdapterClass != null)
    {
      try
      {
        // Needs an accessible no-argument constructor; any reflection failure is wrapped in
        // SQLWrapperException.
        return (DatabaseAdapter) databaseAdapterClass.newInstance();
      }
      catch (Exception ex)
      {
        throw new SQLWrapperException(ex);
      }
    }

    return createDatabaseAdapterForUnknownDriver(dbConnection);
  }

  private static DatabaseAdapter createDatabaseAdapterForUnknownDriver(Connection dbConnection)
  {
    // If reading the metadata fails, the name stays empty, no check below matches, and the default
    // adapter is used.
    String productName = "";
    try
    {
      productName = dbConnection.getMetaData().getDatabaseProductName();
      productName = productName.toLowerCase();
    }
    catch (SQLException e)
    {
      // ignore
    }

    // Checks run in order and the first substring match wins. For example "HSQL Database Engine"
    // lowercases to "hsql database engine" and reaches the HSQL branch, while a name containing
    // both "mysql" and "oracle" would get the MySQL adapter.
    if (productName.contains("access"))
    {
      return new MsAccessDatabaseAdapter();
    }
    
    if (productName.contains("mysql"))
    {
      return new MySqlDatabaseAdapter();
    }
    
    if (productName.contains("oracle"))
    {
      return new OracleDatabaseAdapter();
    }
    
    if (productName.contains("hsql database engine"))
    {
      return new HsqlDatabaseAdapter();
    }
    
    if (productName.contains("informix"))
    {
      return new InformixDatabaseAdapter();
    }

    return DefaultDatabaseAdapter.createInstance();
  }

}
