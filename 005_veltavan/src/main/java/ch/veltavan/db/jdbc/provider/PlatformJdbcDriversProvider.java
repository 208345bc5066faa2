/*
 * Supplies the platform's built-in JDBC drivers as a fixed list of driver descriptions. Each
 * description is wrapped in a provider that loads its driver class with Class.forName and opens
 * connections through java.sql.DriverManager. A description pairs a display name, a driver class
 * name, a JDBC sub-protocol, a database product and a connection configurator. The list is built
 * once in a static initializer and shared by every instance. The outcome of each entry's load,
 * whether success or failure, is cached, so a failed load is not retried for the life of that
 * entry.
 */
package ch.veltavan.db.jdbc.provider;

import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createDatabaseName;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createFile;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createMicrosoft;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createOracle;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createServer;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;

import jakarta.inject.Singleton;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class PlatformJdbcDriversProvider implements JdbcDriversProvider
{
  /**
   * Older HSQLDB driver class name, registered as an alias on all three HSQLDB entries.
   */
  public static final String OLD_HSQL_DRIVER_NAME = "org.hsqldb.jdbcDriver";
  public static final JdbcDriver MYSQL = JdbcDriver.create()
      .name("mySQL")
      .driverName("com.mysql.cj.jdbc.Driver")
      .subProtocol("mysql")
      .databaseProduct(WellKnownDatabaseProduct.MYSQL)
      .connectionConfigurator(createServer(3306))
      .toDriver();
  public static final JdbcDriver MARIADB = JdbcDriver.create()
      .name("MariaDB")
      .driverName("org.mariadb.jdbc.Driver")
      .subProtocol("mariadb")
      .databaseProduct(WellKnownDatabaseProduct.MARIADB)
      .connectionConfigurator(createServer(3306))
      .toDriver();
  public static final JdbcDriver MICROSOFT_SQL_SERVER_4 = JdbcDriver.create()
      .name("Microsoft SQL Server")
      .driverName("com.microsoft.sqlserver.jdbc.SQLServerDriver")
      .subProtocol("sqlserver")
      .databaseProduct(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER)
      .connectionConfigurator(createMicrosoft())
      .toDriver();
  /**
   * The Thin and OCI entries share the driver class name oracle.jdbc.OracleDriver and differ only
   * in their name and sub-protocol.
   */
  public static final JdbcDriver ORACLE_THIN = JdbcDriver.create()
      .name("Oracle Thin")
      .driverName("oracle.jdbc.OracleDriver")
      .subProtocol("oracle:thin")
      .databaseProduct(WellKnownDatabaseProduct.ORACLE)
      .connectionConfigurator(createOracle())
      .toDriver();
  public static final JdbcDriver ORACLE_OCI = JdbcDriver.create()
      .name("Oracle Oci")
      .driverName("oracle.jdbc.OracleDriver")
      .subProtocol("oracle:oci")
      .databaseProduct(WellKnownDatabaseProduct.ORACLE)
      .connectionConfigurator(createOracle())
      .toDriver();
  /**
   * The three HSQLDB entries share one driver class and one alias; they differ in sub-protocol and
   * connection configurator.
   */
  public static final JdbcDriver HSQL_DB_REMOTE = JdbcDriver.create()
      .name("HSQL Db Remote Server")
      .driverName("org.hsqldb.jdbc.JDBCDriver")
      .aliasDriverName(OLD_HSQL_DRIVER_NAME)
      .subProtocol("hsqldb:hsql")
      .databaseProduct(WellKnownDatabaseProduct.HSQLDB)
      .connectionConfigurator(createServer(9001))
      .toDriver();
  public static final JdbcDriver HSQL_DB_FILE = JdbcDriver.create()
      .name("HSQL Db File")
      .driverName("org.hsqldb.jdbc.JDBCDriver")
      .aliasDriverName(OLD_HSQL_DRIVER_NAME)
      .subProtocol("hsqldb:file")
      .databaseProduct(WellKnownDatabaseProduct.HSQLDB)
      .connectionConfigurator(createFile())
      .toDriver();
  public static final JdbcDriver HSQL_DB_MEMORY = JdbcDriver.create()
      .name("HSQL Db Memory")
      .driverName("org.hsqldb.jdbc.JDBCDriver")
      .aliasDriverName(OLD_HSQL_DRIVER_NAME)
      .subProtocol("hsqldb:mem")
      .databaseProduct(WellKnownDatabaseProduct.HSQLDB)
      .connectionConfigurator(createDatabaseName())
      .toDriver();
  public static final JdbcDriver POSTGRE_SQL = JdbcDriver.create()
      .name("PostgreSQL")
      .driverName("org.postgresql.Driver")
      .subProtocol("postgresql")
      .databaseProduct(WellKnownDatabaseProduct.POSTGRE_SQL)
      .connectionConfigurator(createServer(5432))
      .toDriver();

  /**
   * A single list shared across instances and returned directly by providers(). Its order is the
   * order in which lookups by driver name encounter the entries.
   */
  private static final List<JdbcDriverProvider> PROVIDERS = new ArrayList<>();
  static {
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.MYSQL));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.MARIADB));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.MICROSOFT_SQL_SERVER_4));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.ORACLE_THIN));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.ORACLE_OCI));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.HSQL_DB_MEMORY));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.HSQL_DB_FILE));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.HSQL_DB_REMOTE));
    PROVIDERS.add(new PlatformJdbcDriverProvider(PlatformJdbcDriversProvider.POSTGRE_SQL));
  }
  
  @Override
  public List<JdbcDriverProvider> providers()
  {
    return PROVIDERS;
  }

  private static final class PlatformJdbcDriverProvider implements JdbcDriverProvider
  {
    private boolean isInstalled;
    private Throwable installationException;
    private final JdbcDriver driver;

    public PlatformJdbcDriverProvider(JdbcDriver driver)
    {
      this.driver = driver;
    }

    @Override
    public JdbcDriver driver()
    {
      return driver;
    }

    @Override
    public OpenResult open(DatabaseConnectionConfiguration config)
    {
      // Cloning leaves the configuration's own Properties unchanged when user and password are
      // added below.
      var props = (Properties) config.getProperties().clone();
      // Credentials are set only for a non-empty user name. A null password then becomes an empty
      // string, because Properties rejects null values.
      if (StringUtils.isNotEmpty(config.getUserName())) {
        props.setProperty("user", config.getUserName());
        var password = StringUtils.defaultString(config.getPassword());
        props.setProperty("password", password);
      }
      try
      {
        // A failure is returned as an OpenResult rather than thrown, so JdbcDriverManager can
        // weigh it against the other providers' results.
        return new OpenResult(DriverManager.getConnection(config.getConnectionUrl(), props));
      }
      catch (SQLException ex)
      {
        return new OpenResult(ex);
      }
    }

    @Override
    public boolean load()
    {
      // Both outcomes are remembered. Once installed, this returns true without reloading; once
      // failed, it returns false without retrying.
      if (isInstalled)
      {
        return true;
      }
      if (installationException != null)
      {
        return false;
      }
      // Throwable is caught so that errors such as a missing class or a failing static initializer
      // also mark the entry as failed instead of propagating.
      try
      {
        loadInternal();
        isInstalled = true;
      }
      catch (Throwable ex)
      {
        installationException = ex;
      }
      return isInstalled;
    }

    private void loadInternal() throws ClassNotFoundException
    {
      String driverName = driver().getDriverName();
      // Class.forName initializes the driver class, which by JDBC convention registers it with
      // DriverManager for open to use.
      Class.forName(driverName);
    }
  }
}
