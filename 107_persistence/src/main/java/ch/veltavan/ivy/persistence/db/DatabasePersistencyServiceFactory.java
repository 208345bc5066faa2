/*
 * Maps a database connection configuration to a database persistency service. Two static tables
 * are built at class load: the JDBC drivers accepted, and the service class for each database
 * product. Creation first matches the connection URL to a supported driver and loads that driver.
 * It then looks up the service class for the driver's product and calls its constructor by
 * reflection with a fresh IvyConnectionPool. Finally it sets the configuration on the new
 * instance. The creator and converter helpers each build a new service only to obtain that object.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.hsqldb.DatabasePersistencyServiceHsqlDb;
import ch.veltavan.ivy.persistence.db.mssql.DatabasePersistencyServiceMsSqlServer;
import ch.veltavan.ivy.persistence.db.mysql.DatabasePersistencyServiceMySql;
import ch.veltavan.ivy.persistence.db.oracle.DatabasePersistencyServiceOracle;
import ch.veltavan.ivy.persistence.db.postgresql.DatabasePersistencyServicePostgreSql;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.IvyConnectionPool;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory to create {@link DatabasePersistencyService} instance.
 */
@SuppressWarnings("rawtypes")
public final class DatabasePersistencyServiceFactory
{

  /**
   * Passed to JdbcDriver.forConnectionConfiguration as the set of candidates the connection URL is
   * matched against.
   */
  private static final List<JdbcDriver> SUPPORTED_DRIVERS;

  static
  {
    ArrayList<JdbcDriver> supportedDrivers = new ArrayList<>();
    supportedDrivers.add(PlatformJdbcDriversProvider.MICROSOFT_SQL_SERVER_4);
    supportedDrivers.add(PlatformJdbcDriversProvider.MYSQL);
    supportedDrivers.add(PlatformJdbcDriversProvider.MARIADB);
    supportedDrivers.add(PlatformJdbcDriversProvider.ORACLE_THIN);
    supportedDrivers.add(PlatformJdbcDriversProvider.HSQL_DB_MEMORY);
    supportedDrivers.add(PlatformJdbcDriversProvider.POSTGRE_SQL);
    // Wrapped as unmodifiable, so getSupportedJdbcDrivers can hand out the shared list itself.
    SUPPORTED_DRIVERS = Collections.unmodifiableList(supportedDrivers);
  }

  /** Maps supported DB names onto database persistency service classes. */
  private static final Map<DatabaseProduct, Class<?>> SUPPORTED_DATABASES;
  static
  {
    HashMap<DatabaseProduct, Class<?>> supportedDatabases = new HashMap<>();
    supportedDatabases.put(WellKnownDatabaseProduct.MYSQL, DatabasePersistencyServiceMySql.class);
    // MariaDB uses the same service class as MySQL.
    supportedDatabases.put(WellKnownDatabaseProduct.MARIADB, DatabasePersistencyServiceMySql.class);
    supportedDatabases.put(WellKnownDatabaseProduct.ORACLE, DatabasePersistencyServiceOracle.class);
    supportedDatabases.put(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER, DatabasePersistencyServiceMsSqlServer.class);
    supportedDatabases.put(WellKnownDatabaseProduct.HSQLDB, DatabasePersistencyServiceHsqlDb.class);
    supportedDatabases.put(WellKnownDatabaseProduct.POSTGRE_SQL, DatabasePersistencyServicePostgreSql.class);
    SUPPORTED_DATABASES = Collections.unmodifiableMap(supportedDatabases);
  }

  private DatabasePersistencyServiceFactory()
  {
    // Utility class - Hidden constructor
  }

  /**
   * @return The supported databases.
   */
  public static Set<DatabaseProduct> getSupportedDatabases()
  {
    // A read-only view, because the map was wrapped as unmodifiable.
    return SUPPORTED_DATABASES.keySet();
  }

  /**
   * @return The database drivers for which there is a database persistency service.
   */
  public static List<JdbcDriver> getSupportedJdbcDrivers()
  {
    return SUPPORTED_DRIVERS;
  }

  /**
   * Instantiates a new database persistency service.
   *
   * @param dbConnectionConfig db connection configuration
   * @return the database persistency service
   */
  public static DatabasePersistencyService createDatabasePersistencyService(
          DatabaseConnectionConfiguration dbConnectionConfig)
  {
    // Each call gets its own new CacheDistributor.
    return createDatabasePersistencyService(dbConnectionConfig, new CacheDistributor());
  }

  /**
   * Instantiates a new database persistency service.
   *
   * @param dbConfig db connection configuration
   * @param cacheDistributor cache distributor
   * 
   * @return the database persistency service
   */
  public static DatabasePersistencyService createDatabasePersistencyService(DatabaseConnectionConfiguration dbConfig,
          ICacheDistributor cacheDistributor)
  {
    // Resolution happens outside the try block. Its PersistencyExceptions for an unmatched URL, an
    // unloadable driver or an unsupported product reach the caller unwrapped.
    Class<? extends ISystemDatabasePersistencyService> dbClass = getDatabasePersistencyServiceClass(dbConfig);
    try
    {
      // The service class must declare a constructor with exactly (IConnectionPool,
      // ICacheDistributor); otherwise NoSuchMethodException is wrapped below.
      Constructor<? extends ISystemDatabasePersistencyService> dbClassConstructor = dbClass.getDeclaredConstructor(
              new Class<?>[] { IConnectionPool.class, ICacheDistributor.class });
      IConnectionPool connectionPoolSystem = new IvyConnectionPool();
      // The class is typed as ISystemDatabasePersistencyService but cast to
      // DatabasePersistencyService; a class that is not a subclass fails here and is wrapped
      // below.
      DatabasePersistencyService dbPersistencySrv = (DatabasePersistencyService) dbClassConstructor.newInstance(
              connectionPoolSystem, cacheDistributor);
      // The constructor does not receive the configuration; it is set on the instance right after
      // construction.
      dbPersistencySrv.setDatabaseConnectionConfiguration(dbConfig);
      return dbPersistencySrv;
    }
    catch (Exception ex)
    {
      // Wraps every reflection failure, including exceptions thrown inside the constructor, with
      // the cause attached.
      throw new PersistencyException("Could not instantiate database persistency service object", ex);
    }
  }

  /**
   * Instantiate a new SystemDatabasePersitencyService service.
   *
   * @param dbConnectionConfig db connection configuration
   * @param cacheDistributor cache distributor
   * @param jobManager job manager
   * @param needDecoupledTransactionConnection whether a decoupled transaction connection is needed
   * 
   * @return the system database persistency service
   */
  public static ISystemDatabasePersistencyService createDatabasePersistencyService(
          DatabaseConnectionConfiguration dbConnectionConfig, CacheDistributor cacheDistributor,
          IJobManager jobManager, boolean needDecoupledTransactionConnection)
  {
    Class<? extends ISystemDatabasePersistencyService> dbClass = getDatabasePersistencyServiceClass(dbConnectionConfig);
    try
    {
      // Expects a four-argument constructor whose last parameter is the primitive boolean;
      // reflection unboxes the Boolean argument passed to newInstance.
      Constructor<? extends ISystemDatabasePersistencyService> dbClassConstructor = dbClass.getDeclaredConstructor(
              new Class<?>[] { IConnectionPool.class, ICacheDistributor.class, IJobManager.class, boolean.class });
      IConnectionPool connectionPoolSystem = new IvyConnectionPool();
      DatabasePersistencyService dbPersistencySrv = (DatabasePersistencyService) dbClassConstructor.newInstance(
              connectionPoolSystem, cacheDistributor, jobManager, needDecoupledTransactionConnection);
      dbPersistencySrv.setDatabaseConnectionConfiguration(dbConnectionConfig);
      return dbPersistencySrv;
    }
    catch (Exception ex)
    {
      throw new PersistencyException("Could not instantiate database persistency service object", ex);
    }
  }

  /**
   * Determines database persistency type and return class.
   *
   * @param dbConnectionConfig db connection configuration
   * @return DatabasePersistencyService class
   */
  @SuppressWarnings("unchecked")
  public static Class<? extends ISystemDatabasePersistencyService> getDatabasePersistencyServiceClass(
          DatabaseConnectionConfiguration dbConnectionConfig)
  {
    // determine the db persistency
    JdbcDriver driver = JdbcDriver.
            forConnectionConfiguration(dbConnectionConfig, SUPPORTED_DRIVERS)
            .orElseThrow(() -> new PersistencyException(
                "The driver specific subprotocol of the connection url "
                    + "'" + dbConnectionConfig.getConnectionUrl() + "' does not match any supported jdbc driver."));

    try
    {
      // Loading can fail with ClassNotFoundException when the driver class is not on the
      // classpath.
      driver.load();
    }
    catch (ClassNotFoundException ex)
    {
      // The new exception carries only the driver name, not the ClassNotFoundException as cause.
      throw new PersistencyException("Jdbc driver '" + driver.getDriverName() + "' can not be loaded");
    }

    // Looked up by the matched driver's database product; null means no service class exists for
    // that product.
    Class<? extends ISystemDatabasePersistencyService> dbClass =
        (Class<? extends ISystemDatabasePersistencyService>) SUPPORTED_DATABASES.get(driver.getDatabaseProduct());
    if (dbClass == null)
    {
      throw new PersistencyException("Database '" + driver.getDatabaseProduct() + "' "
              + dbConnectionConfig.getDriverName() + " not supported");
    }
    return dbClass;
  }

  /**
   * Creates new DatabaseCreator.
   *
   * @param dbConnectionConfig db connection configuration
   * @return database creator
   */
  public static DatabaseCreator createDatabaseCreator(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    // Builds a complete service with its own connection pool just to ask it for a creator.
    return createDatabasePersistencyService(dbConnectionConfig).createDatabaseCreator();
  }

  /**
   * Creates new DatabaseConverter.
   *
   * @param dbConnectionConfig db connection configuration
   * @return database converter
   */
  public static DatabaseConverter createDatabaseConverter(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    return createDatabasePersistencyService(dbConnectionConfig).createDatabaseConverter();
  }

}
