/*
 * Provides the base system-database service: it opens and closes the connection pool with a schema
 * version check, binds nested transactions to the current thread, and converts Java values to and
 * from JDBC parameters and columns with null and length checks. The constructor wires the pool,
 * the decoupled-connection manager, a cleanup job and cluster cache distribution. doStart then
 * opens the database, starts base services and the providers' class services, and doStop undoes
 * these steps in reverse. Shared state is the open/closed flag, the thread-bound transaction, the
 * registered tables map and the lazily read database id, which also keys value encoding.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseVersionReader;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedTransactionSender;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.cache.distribution.TransactionCommitedMessageReceiver;
import ch.veltavan.ivy.persistence.cache.distribution.TransactionCommittedClusterMessage;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.cps.DatabaseClassPersistencyProvider;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.OffsetLimitPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.DbEncoder;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.IvyConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.ivy.persistence.internal.db.cache.DefaultCacheStrategy;
import ch.veltavan.ivy.persistence.internal.db.cache.IPreparedStatementCacheStrategy;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.log.Logger;
import ch.veltavan.log.TemporarySetLogLevel;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.util.concurrent.Lazy;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Level;

/**
 * Abstract base for one database product: subclasses must supply getDatabaseProduct and may
 * override hooks such as initializeDatabase, the case-sensitivity probe, the lock clauses, the
 * IN-list limit, paging, connection-failure classification and the creation or conversion
 * properties. The class is also published as a management bean whose name is made unique, so
 * several instances can be registered side by side.
 */
@SuppressWarnings("javadoc")
@MBean(value = "ivy Engine:type=Database Persistency Service",
        description = "Ivy internal system database persistency service",
        makeNameUnique = true)
public abstract class DatabasePersistencyService extends AbstractPersistencyService {

  /**
   * The name is resolved by load() through getClass().getResource, so it is looked up relative to
   * the package of the concrete subclass, not this class.
   */
  protected static final String SCRIPT_CREATE_DATABASE = "CreateDatabase.sql";

  /**
   * Root key for system database creation settings; shouldWeCreateSystemDb reads its "Enabled"
   * child as a boolean with the configured default.
   */
  public static final ConfigKey CREATION_KEY = ConfigKey.create("SystemDb").append("Creation");

  /** Log for database related problems. */
  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.server.persistency.db");

  /** Name of system DB configuration key, setting the maxConnections */
  public static final String SYSTEM_DATABASE_MAX_NUMBER_OF_CONNECTIONS = "SystemDb.MaxConnections";

  public static final String NAMED_NEED_DECOUPLED_TRANSACTION_CONNECTION = "ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection";

  /**
   * Sentinel returned by getMaximumInExpression meaning no limit on the number of values in one IN
   * expression; products with a limit override that method.
   */
  private static final int UNLIMITED_IN_EXPRESSIONS = -1;

  public static boolean shouldWeCreateSystemDb() {
    return (boolean) IConfiguration.instance().getOrDefault(CREATION_KEY.append("Enabled"), Boolean.TYPE);
  }

  /**
   * Injected by qualifier name and replaceable through setDatabaseConnectionConfiguration; open()
   * logs "?" for URL and user when it is null, but testConnection and getDatabaseIdentifier use it
   * directly.
   */
  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  protected DatabaseConnectionConfiguration dbConnectionConfig;

  /** Version of system database. */
  private int databaseVersion = -1;

  /** Version of systemDB needed by this version of Ivy. */
  public static final int DATABASE_VERSION = 172;

  /** Oldest version of systemDB that will be migrated by this version of Ivy. */
  public static final int OLDEST_SUPPORTED_VERSION_TO_MIGRATE = 116;

  /** Database connections are closed. */
  private static final int CLOSE = 0;

  /** Database can be used. */
  public static final int OPEN = 1;

  /**
   * Guarded by the synchronized open, close and getVersionNumber; open sets it to OPEN before its
   * opening transaction runs and back to CLOSE when that transaction fails.
   */
  private int state = CLOSE;

  /**
   * The transaction bound to the current thread; startTransaction reuses it to nest calls,
   * currentTransaction exposes it and unbindTransactionFromThread clears it.
   */
  private final IIvyThreadLocal<DatabaseTransaction> transactions =
          IvyThreadContext.createNewIvyThreadLocalReplaceExisting("transaction", false);

  /**
   * Filled from JDBC metadata on every successful open; null before the first open.
   */
  private String databaseProductName;

  private String databaseProductVersion;

  /**
   * Cache for isCaseSensitive: null means the probe query has not run yet, after which the result
   * is kept for the life of this service.
   */
  private Boolean isCaseSensitive;

  /**
   * Owned by this service: the constructor gives the pool a back-reference, close() closes all its
   * connections, and its management attributes are exposed through this bean.
   */
  @MInclude(type = IvyConnectionPool.class)
  private final IConnectionPool connectionPool;

  /**
   * Built in the constructor but only scheduled by doStart and canceled by doStop when running in
   * runtime mode.
   */
  private final IJob cleanupSystemDatabaseConnectionPoolJob;

  /**
   * Chosen once in the constructor: a real manager, or the dummy one that never keeps an extra
   * connection.
   */
  private DecoupledTransactionConnectionManager decoupledTransactionConnectionManager;

  /**
   * Set by init; addIdentifier, the identifier methods and setInitialIdentifier all use it, so
   * init must run before them.
   */
  private DbIdentifier dbIdentifier;

  /**
   * Created lazily by getSqlQuoter from the database product and then reused.
   */
  private ISqlQuoter sqlQuoter;

  /**
   * Registered tables keyed by their name; a second table with the same name replaces the first. A
   * plain HashMap, so concurrent register and lookup calls are not coordinated here.
   */
  private final Map<String, Table> tables = new HashMap<>();
  /**
   * Read once on the first getId call through readId and cached; encode and decode depend on this
   * value.
   */
  private final Lazy<Long> systemDatabaseId = Lazy.of(this::readId);

  /**
   * Incremented through increaseErrors when a statement against the system database fails.
   */
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing sql statement to the system database");

  /**
   * Handed to transactions through getTransactionsExecutionCounter to count and time executions.
   */
  @MInclude
  private final OperationExecutionCounter transactionsCounter = new OperationExecutionCounter("transactions", "Number of transactions", "execute", "transaction");

  /**
   * The pool and cache distributor come from the caller; the flag only selects which
   * decoupled-connection manager is used.
   */
  public DatabasePersistencyService(IConnectionPool connectionPool, ICacheDistributor cacheDistributor, IJobManager jobManager, boolean isRuntime, boolean needDecoupledTransactionConnection) {
    super(jobManager, cacheDistributor, isRuntime);
    this.connectionPool = connectionPool;
    // The pool receives its back-reference before any connection is requested from it.
    this.connectionPool.setDatabasePersistencyService(this);
    // With the dummy manager, getDatabaseConnection hands out the pool connection directly and
    // getDatabaseConnectionForDecoupledTransaction throws.
    if (needDecoupledTransactionConnection) {
      decoupledTransactionConnectionManager = new DecoupledTransactionConnectionManager();
    }
    else {
      decoupledTransactionConnectionManager = new DummyDecoupledTransactionConnectionManager();
    }
    // The job only calls connectionPool.cleanup; its timing is set when doStart schedules it.
    this.cleanupSystemDatabaseConnectionPoolJob = IJob.create("Cleanup system database connections job")
            .description("Cleaning up connections in the system databse connection pool (invalid, out dated, max exceeded)")
            .run(this.connectionPool::cleanup)
            .toJob();

    // Committed transactions are tagged with the local node name and sent over the cluster
    // channel, and the same kind of message from other nodes is passed to the receiver so this
    // node's cache distributor sees their commits.
    IClusterManager cluster = IClusterManager.instance();
    cacheDistributor.setCacheIdentifier(cluster.getLocalClusterNodeName());
    cacheDistributor.setDistributedTransactionListener(new DistributedTransactionSender(cluster.getClusterChannel()));
    cluster.getClusterChannel().registerMessageReceiver(TransactionCommittedClusterMessage.class,
            new TransactionCommitedMessageReceiver(cacheDistributor));
  }

  /**
   * Calls the abstract getDatabaseProduct, so the name is available without the database being
   * open.
   */
  public String getName() {
    return "System Database Manager (" + getDatabaseProduct().getName() + ")";
  }

  /**
   * A null identifier falls back to a default DbIdentifier bound to this service, which is then
   * registered as the class service for Identifier objects.
   */
  protected void init(DbIdentifier databaseIdentifier) {
    this.dbIdentifier = databaseIdentifier;
    if (dbIdentifier == null) {
      dbIdentifier = new DbIdentifier(this);
    }
    this.addClassPersistencyService(Identifier.class, new ClassPersistencyService<>(dbIdentifier));
  }

  @Override
  public void addIdentifier(Class<?> identifierKey, String tableName, String column) {
    dbIdentifier.addIdentifier(identifierKey, tableName, column);
    dbIdentifier.startIdentifier(identifierKey);
  }

  @Override
  public IConnectionPool getConnectionPoolSystem() {
    return connectionPool;
  }

  /**
   * Starts a nested transaction.
   * @return a nested transaction.
   */
  @Override
  public DatabaseTransaction startTransaction() {
    DatabaseTransaction tx = transactions.get();
    if (tx == null) {
      tx = createTransaction();
      transactions.set(tx);
    }
    else {
      tx.increaseNestedTransactions();
    }
    return tx;
  }

  private DatabaseTransaction createTransaction() {
    return new DatabaseTransaction(this);
  }

  @Override
  public IDatabaseConnection getDatabaseConnection() {
    IDatabaseConnection connection = connectionPool.getDatabaseConnection();
    boolean connectionConsumed = decoupledTransactionConnectionManager.addConnection(connection);
    if (connectionConsumed) {
      try {
        return connectionPool.getDatabaseConnection();
      }
      catch (PersistencyException ex) {
        connection = decoupledTransactionConnectionManager.removeConnection();
        if (connection != null) {
          connection.close();
          connectionPool.giveBackDatabaseConnection(connection);
        }
        throw ex;
      }
    }
    return connection;
  }

  @Override
  public void giveBackDatabaseConnection(IDatabaseConnection connection) {
    IDatabaseConnection managedConnection = decoupledTransactionConnectionManager.removeConnection();
    if (managedConnection != null) {
      connectionPool.giveBackDatabaseConnection(managedConnection);
    }
    connectionPool.giveBackDatabaseConnection(connection);
  }

  /**
   * Starts the database.
   * Starts the connection pool and gives all the cps the possibility to init themself.
   */
  public void doStart() {
    if (isRuntime()) {
      cleanupSystemDatabaseConnectionPoolJob
              .schedule()
              .withDelay(Duration.ofMinutes(1))
              .between().starts();
    }

    try {
      open(true, true);
      super.startServices();

      for (var provider : DatabaseClassPersistencyProvider.all()) {
        for (var service : provider.services()) {
          ClassPersistencyServiceImplementationFactory.createAndStart(this, service);
        }
        provider.init(this);
      }
    }
    catch (PersistencyException ex) {
      stop();
      throw ex;
    }
    catch (Throwable ex) {
      stop();
      throw new PersistencyException(ex);
    }
  }

  /**
   * Stops the database.
   * Closes all open connections and allows all CPS's to stop themself.
   */
  public void doStop() {
    for (var provider : DatabaseClassPersistencyProvider.all()) {
      for (Class<BaseClassPersistencyServiceImplementation<IPersistentObject>> service : provider.services()) {
        // The persistent class key is taken from the first type argument of each service class's
        // direct generic superclass; a service class without such a parameterized superclass fails
        // here with a ClassCastException.
        var type = ((ParameterizedType) service.getGenericSuperclass()).getActualTypeArguments()[0];
        @SuppressWarnings("unchecked")
        Class<? extends IPersistentObject> clazz = (Class<? extends IPersistentObject>) type;
        ClassPersistencyServiceImplementationFactory.stopAndRemove(this, clazz);
      }
    }
    if (isRuntime()) {
      cleanupSystemDatabaseConnectionPoolJob.cancel();
    }
    decoupledTransactionConnectionManager.stop();
    super.stopServices();
    unbindTransactionFromThread();
    close();
  }

  /** Returns the database version number without checking if we can operate on it. */
  private synchronized int getVersionNumber() {
    state = OPEN;
    DatabaseTransaction transaction = startTransaction();
    try {
      Connection connection = transaction.getDbConnection().getConnection();
      return new SystemDatabaseVersionReader(connection).get();
    }
    finally {
      transaction.rollback();
      close();
    }
  }

  /** Opens the database. */
  public synchronized void open(boolean readVersion, boolean checkVersion) {
    if (state == CLOSE) {
      state = OPEN;
      try {
        tx().execute(tx -> open((DatabaseTransaction) tx, readVersion, checkVersion));
      }
      catch (PersistencyException ex) {
        state = CLOSE;
        throw ex;
      }
      catch (Throwable ex) {
        state = CLOSE;
        throw new PersistencyException(ex);
      }
    }
  }

  /** Set database to open state. */
  private void open(DatabaseTransaction tx, boolean readVersion, boolean checkVersion) {
    if (readVersion) {
      databaseVersion = new SystemDatabaseVersionReader(tx.getDbConnection().getConnection()).get();

      if (databaseVersion != DATABASE_VERSION) {
        if (checkVersion) {
          if (databaseVersion < OLDEST_SUPPORTED_VERSION_TO_MIGRATE) {
            throw new PersistencyException("System database version is wrong. Expected Version " + DATABASE_VERSION + " but is Version " + databaseVersion + ". Oldest support version is " + OLDEST_SUPPORTED_VERSION_TO_MIGRATE + ". You first need to convert with an older Axon Ivy Engine.");
          }
          throw new PersistencyException("System database version is wrong. Expected Version " + DATABASE_VERSION + " but is Version " + databaseVersion + ".");
        }
      }
      else {
        initializeDatabase();
      }
    }

    readDatabaseSystemInformation(tx);

    LOGGER.info("System database ["
        + "Connection ''{0}'' "
        + "Database ''{1}'' "
        + "Version ''{2}'' "
        + "User ''{3}''"
        + "] opened",
            dbConnectionConfig == null ? "?" : dbConnectionConfig.getConnectionUrl()
            , databaseProductName
            , databaseProductVersion
            , dbConnectionConfig == null ? "?" : dbConnectionConfig.getUserName());
  }

  /**
   * Stores product name and version from the transaction's JDBC metadata; an SQLException becomes
   * a PersistencyException.
   */
  private void readDatabaseSystemInformation(DatabaseTransaction transaction) {
    try {
      DatabaseMetaData metaData = transaction.getDbConnection().getConnection().getMetaData();
      databaseProductName = metaData.getDatabaseProductName();
      databaseProductVersion = metaData.getDatabaseProductVersion();
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Set parameters.
   * Concrete databases may override this.
   */
  protected void initializeDatabase() {
    int maxDbConn = IConfiguration.instance().getOrDefault(SYSTEM_DATABASE_MAX_NUMBER_OF_CONNECTIONS, int.class);
    connectionPool.setMaximumConnections(maxDbConn);
  }

  /**
   * Closes database
   */
  public synchronized void close() {
    connectionPool.closeAll();
    state = CLOSE;
  }

  @MAttribute(description = "Version of the system database schema.")
  public int getVersion() {
    return databaseVersion;
  }

  @MInclude
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() {
    return dbConnectionConfig;
  }

  protected void setDatabaseConnectionConfiguration(DatabaseConnectionConfiguration dbConnectionConfiguration) {
    this.dbConnectionConfig = dbConnectionConfiguration;
  }

  /**
   * Always reports READ_COMMITTED; nothing in this method reads the level from a connection.
   */
  @MAttribute(description = "Used database transaction isoloation level.")
  public int getTransactionIsolationLevel() {
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  /**
   * Per-product connection setup is delegated to DatabaseUtil with this service's product.
   */
  public void initializeDbConnection(Connection connection) {
    DatabaseUtil.initializeConnection(getDatabaseProduct(), connection);
  }

  /**
   * <p>getClob.</p>
   *
   * @param result a {@link java.sql.ResultSet} object
   * @param columnName a {@link java.lang.String} object
   * @param canBeNull a boolean
   * @param convertEmptyStringToNull a boolean
   * @return a {@link java.lang.String} object
   */
  public String getClob(ResultSet result, String columnName, boolean canBeNull, boolean convertEmptyStringToNull) {
    try {
      return result.getString(columnName);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public String getString(ResultSet result, String name, boolean canBeNull, boolean convertEmptyStringToNull) {
    try {
      return result.getString(name);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Booleans are stored as integers: any non-zero value is true, and SQL NULL, which getInt reads
   * as 0, is false.
   */
  public boolean getNativeBoolean(ResultSet result, String columnName) {
    try {
      int value = result.getInt(columnName);
      if (value != 0) {
        return true;
      }
      return false;
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Writes true as 1 and false as 0, matching getNativeBoolean; a failure message includes the
   * column and value.
   */
  public void setNativeBoolean(PreparedStatement stmt, int argument, boolean value, ColumnName columnName) {
    try {
      int iValue = 0;
      if (value) {
        iValue = 1;
      }
      stmt.setInt(argument, iValue);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * wasNull is checked after getInt so that SQL NULL gives null instead of 0.
   */
  public Integer getInteger(ResultSet result, String columnName) {
    try {
      int value = result.getInt(columnName);
      if (result.wasNull()) {
        return null;
      }
      return Integer.valueOf(value);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * With canBeNull, SQL NULL yields null; otherwise getInt reads NULL as 0. The number is then
   * matched against each constant's intValue, and null is returned when none matches, e.g. stored
   * 3 when the constants carry 1 and 2.
   */
  public <T extends Enum<T> & IPersistentEnumeration> T getEnumeration(ResultSet result, String columnName, boolean canBeNull, Class<T> enumerationClass) {
    int enumIntValue;
    if (canBeNull) {
      Integer enumIntegerValue = getInteger(result, columnName);
      if (enumIntegerValue == null) {
        return null;
      }
      enumIntValue = enumIntegerValue.intValue();
    }
    else {
      enumIntValue = getInt(result, columnName);
    }
    for (T persistentEnum : EnumSet.allOf(enumerationClass)) {
      if (persistentEnum.intValue() == enumIntValue) {
        return persistentEnum;
      }
    }
    return null;
  }

  public int getInt(ResultSet result, String columnName) {
    try {
      return result.getInt(columnName);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * INTEGER and LONG keys are read as primitives, so SQL NULL becomes 0 or 0L, while STRING keys
   * give null. Any other key type throws IllegalArgumentException.
   */
  public Object getKey(ResultSet result, String argument, KeyType keyType) {
    Object o;
    switch (keyType) {
      case INTEGER:
        o = Integer.valueOf(getInt(result, argument));
        break;
      case STRING:
        o = getString(result, argument, false, false);
        break;
      case LONG:
        o = Long.valueOf(getNativeLong(result, argument));
        break;
      default:
        throw new IllegalArgumentException("Unsupported key type " + keyType);
    }
    return o;
  }

  /**
   * For a non-nullable column SQL NULL is replaced by Timestamp(0), the epoch, so callers never
   * get null; nullable columns return null as is.
   */
  public Timestamp getTimestamp(ResultSet result, String columnName, boolean canBeNull) {
    try {
      Timestamp t = result.getTimestamp(columnName);
      if (canBeNull || t != null) {
        return t;
      }
      return new Timestamp(0);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * The null check runs before binding, so null only reaches setBytes when canBeNull is true.
   */
  public void setBlob(PreparedStatement stmt, int argument, byte[] value, boolean canBeNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    try {
      stmt.setBytes(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(columnName, ex);
    }
  }

  /**
   * Same null rule as setBlob; the text is bound with setString.
   */
  public void setClob(PreparedStatement stmt, int argument, String value, boolean canBeNull, boolean convertEmptyStringToNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    try {
      stmt.setString(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(columnName, ex);
    }
  }

  /**
   * Returns the database product this DBManager is running on.
   * @return the product the DBManager.
   */
  public abstract DatabaseProduct getDatabaseProduct();

  /**
   * Creates a Database creator for this database service.
   * @return Database creator.
   */
  public DatabaseCreator createDatabaseCreator() {
    // Throws IllegalStateException when the concrete subclass ships no CreateDatabase.sql next to
    // it.
    DatabaseScript script = load(SCRIPT_CREATE_DATABASE);
    return new DatabaseCreator(this, script, DatabaseCreationParameter.DATABASE_NAME);
  }

  /**
   * Creates a Database converter for this database service.
   * @return Database converter.
   */
  public DatabaseConverter createDatabaseConverter() {
    // The converter works on this service.
    return new DatabaseConverter(this);
  }

  /**
   * A relative name is resolved against the runtime class's package, so each product subclass
   * supplies its own scripts; the script is parsed for this service's product.
   */
  public DatabaseScript load(String file) {
    URL script = getClass().getResource(file);
    if (script == null) {
      throw new IllegalStateException("Database Script " + file + " not found");
    }
    return DatabaseScript.load(getDatabaseProduct(), script);
  }

  /**
   * The first call reads the id from the database, and later calls return the cached value.
   */
  public long getId() {
    return systemDatabaseId.get();
  }

  /**
   * Borrows a connection outside any transaction and always gives it back in finally, even when
   * reading fails.
   */
  private Long readId() {
    IDatabaseConnection dbConnection = getDatabaseConnection();
    try {
      return new SystemDatabaseId(dbConnection.getConnection()).read();
    }
    finally {
      giveBackDatabaseConnection(dbConnection);
    }
  }

  /**
   * Null is checked first. A value longer than maxLength throws IllegalArgumentException, with the
   * full value in the message, unless truncate is set; then it is logged and abbreviated. Example:
   * "abcdefghij" with maxLength 6 becomes "abc...", six characters. StringUtils.abbreviate throws
   * for a maxLength below 4.
   */
  public void setString(PreparedStatement stmt, int argument, String value, boolean canBeNull, boolean convertEmptyStringToNull, boolean truncate, int maxLength, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    if ((value != null) && (value.length() > maxLength)) {
      if (!truncate) {
        throw new IllegalArgumentException("Value is too long for field '" + columnName + "'. Maximum allowed are <" + maxLength + "> characters, but was <" + value.length() + ">. The given value was '" + value + "'.");
      }
      LOGGER.warn("String {0} truncated because it is to long to store in database column which only supports {1} characters", value, maxLength);
      value = StringUtils.abbreviate(value, maxLength);
    }
    try {
      stmt.setString(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * The failure message names the column and the value.
   */
  public void setInt(PreparedStatement stmt, int argument, int value, ColumnName columnName) {
    try {
      stmt.setInt(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * Delegates with the column's name so messages identify the field.
   */
  public void setKey(PreparedStatement stmt, int argument, KeyType keyType, Object key, TableColumn column) {
    setKey(stmt, argument, keyType, key, column.getName());
  }

  /**
   * INTEGER and LONG keys must really be Integer and Long objects, since key2Int and key2Long cast
   * them directly; STRING keys are bound with toString, so any object type is accepted there.
   */
  public void setKey(PreparedStatement stmt, int argument, KeyType keyType, Object key, ColumnName columnName) {
    switch (keyType) {
      case INTEGER:
        setInt(stmt, argument, key2Int(key), columnName);
        break;
      case STRING:
        setString(stmt, argument, key, columnName);
        break;
      case LONG:
        setNativeLong(stmt, argument, key2Long(key), columnName);
        break;
      default:
        throw new IllegalArgumentException("Key with type " + key.getClass() + " is not supported");
    }
  }

  /**
   * Null is bound as SQL NULL typed INTEGER; other values are bound as int.
   */
  public void setInteger(PreparedStatement stmt, int argument, Integer value, ColumnName columnName) {
    try {
      if (value == null) {
        stmt.setNull(argument, Types.INTEGER);
      }
      else {
        stmt.setInt(argument, value.intValue());
      }
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * Persists the constant's intValue, the number getEnumeration matches on read; null becomes SQL
   * NULL once checkNull has allowed it.
   */
  public void setEnumeration(PreparedStatement stmt, int argument, IPersistentEnumeration value, boolean canBeNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    if (value == null) {
      setInteger(stmt, argument, null, columnName);
    }
    else {
      setInt(stmt, argument, value.intValue(), columnName);
    }
  }

  /**
   * wasNull distinguishes SQL NULL from 0.
   */
  public Long getLong(ResultSet result, String columnName) {
    try {
      long value = result.getLong(columnName);
      if (result.wasNull()) {
        return null;
      }
      return Long.valueOf(value);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * SQL NULL is read as 0.
   */
  public long getNativeLong(ResultSet result, String columnName) {
    try {
      return result.getLong(columnName);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Null is bound with type NUMERIC.
   */
  public void setLong(PreparedStatement stmt, int argument, Long value, ColumnName columnName) {
    try {
      if (value == null) {
        stmt.setNull(argument, Types.NUMERIC);
      }
      else {
        stmt.setLong(argument, value.longValue());
      }
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * Binds the primitive directly; the failure message names the column and value.
   */
  public void setNativeLong(PreparedStatement stmt, int argument, long value, ColumnName columnName) {
    try {
      stmt.setLong(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * After checkNull, a null value always has canBeNull true, so the else branch only ever binds a
   * non-null timestamp.
   */
  public void setTimestamp(PreparedStatement stmt, int argument, Timestamp value, boolean canBeNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    try {
      if (canBeNull && value == null) {
        stmt.setNull(argument, Types.TIMESTAMP);
      }
      else {
        stmt.setTimestamp(argument, value);
      }
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * Converts through epoch milliseconds, so the time of day is kept, not only the date.
   */
  public void setDate(PreparedStatement stmt, int argument, Date value, boolean canBeNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    Timestamp timeStamp = null;
    if (value != null) {
      timeStamp = new Timestamp(value.getTime());
    }
    setTimestamp(stmt, argument, timeStamp, canBeNull, columnName);
  }

  /**
   * Returns the Timestamp itself, with the same epoch fallback for non-nullable NULL columns.
   */
  public Date getDate(ResultSet result, String columnName, boolean canBeNull) {
    return getTimestamp(result, columnName, canBeNull);
  }

  // The older table mappings read by column index (1-based, in the table's column order) and name
  // the column of a written value as "TABLE.COLUMN" text.

  public String getString(ResultSet result, int column, boolean canBeNull, boolean convertEmptyStringToNull) {
    // Column positions start at 1; an SQLException becomes a PersistencyException.
    try {
      return result.getString(column);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public String getClob(ResultSet result, int column, boolean canBeNull, boolean convertEmptyStringToNull) {
    // Reads the CLOB column as plain text through getString.
    return getString(result, column, canBeNull, convertEmptyStringToNull);
  }

  /**
   * wasNull turns SQL NULL into null instead of 0.
   */
  public Long getLong(ResultSet result, int column) {
    try {
      long value = result.getLong(column);
      return result.wasNull() ? null : Long.valueOf(value);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * wasNull turns SQL NULL into null instead of 0.
   */
  public Integer getInteger(ResultSet result, int column) {
    try {
      int value = result.getInt(column);
      return result.wasNull() ? null : Integer.valueOf(value);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public int getInt(ResultSet result, int column) {
    // Goes through getInteger, so SQL NULL becomes 0.
    Integer value = getInteger(result, column);
    return value == null ? 0 : value;
  }

  public boolean getNativeBoolean(ResultSet result, int column) {
    // Any non-zero value is true; NULL reads as 0 and so as false.
    return getInt(result, column) != 0;
  }

  public Boolean getBoolean(ResultSet result, int column) {
    // Three-valued: SQL NULL gives null, 0 gives false and any other number gives true.
    Integer value = getInteger(result, column);
    return value == null ? null : value != 0;
  }

  public Date getDate(ResultSet result, int column, boolean canBeNull) {
    try {
      // Same epoch fallback as getTimestamp for non-nullable NULL columns.
      Timestamp t = result.getTimestamp(column);
      return canBeNull || t != null ? t : new Timestamp(0);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public Number getNumber(ResultSet result, int column, boolean canBeNull) throws SQLException {
    // Returns the BigDecimal or null for SQL NULL; unlike the other readers the SQLException is
    // thrown to the caller as is.
    return result.getBigDecimal(column);
  }

  public <T extends Enum<T> & IPersistentEnumeration> T getEnumeration(ResultSet result, int column, boolean canBeNull, Class<T> enumerationClass) {
    // With canBeNull false, SQL NULL is treated as 0 and matched against the constants; null is
    // returned when nothing matches.
    Integer value = getInteger(result, column);
    if (value == null && canBeNull) {
      return null;
    }
    int enumIntValue = value == null ? 0 : value;
    for (T persistentEnum : EnumSet.allOf(enumerationClass)) {
      if (persistentEnum.intValue() == enumIntValue) {
        return persistentEnum;
      }
    }
    return null;
  }

  public void setString(PreparedStatement stmt, int argument, String value, boolean canBeNull, boolean convertEmptyStringToNull, boolean truncate, int maxLength, String columnName) {
    // The String-named setters wrap the name in a ColumnName so errors show the given text.
    setString(stmt, argument, value, canBeNull, convertEmptyStringToNull, truncate, maxLength, new ColumnName(columnName));
  }

  public void setClob(PreparedStatement stmt, int argument, String value, boolean canBeNull, boolean convertEmptyStringToNull, String columnName) {
    setClob(stmt, argument, value, canBeNull, convertEmptyStringToNull, new ColumnName(columnName));
  }

  public void setLong(PreparedStatement stmt, int argument, Long value, String columnName) {
    setLong(stmt, argument, value, new ColumnName(columnName));
  }

  public void setInt(PreparedStatement stmt, int argument, int value, String columnName) {
    setInt(stmt, argument, value, new ColumnName(columnName));
  }

  public void setInteger(PreparedStatement stmt, int argument, Integer value, String columnName) {
    setInteger(stmt, argument, value, new ColumnName(columnName));
  }

  public void setNativeBoolean(PreparedStatement stmt, int argument, boolean value, String columnName) {
    setNativeBoolean(stmt, argument, value, new ColumnName(columnName));
  }

  public void setBoolean(PreparedStatement stmt, int argument, Boolean value, String columnName) {
    // true is stored as 1 and false as 0, and null becomes SQL NULL typed INTEGER.
    setInteger(stmt, argument, value == null ? null : (value ? 1 : 0), new ColumnName(columnName));
  }

  public void setDate(PreparedStatement stmt, int argument, Date value, boolean canBeNull, String columnName) {
    setDate(stmt, argument, value, canBeNull, new ColumnName(columnName));
  }

  public void setNumber(PreparedStatement stmt, int column, Number value, boolean canBeNull, int length, int precision, String columnName) {
    setNumber(stmt, column, value, canBeNull, length, precision, new ColumnName(columnName));
  }

  public void setEnumeration(PreparedStatement stmt, int argument, IPersistentEnumeration value, boolean canBeNull, String columnName) {
    setEnumeration(stmt, argument, value, canBeNull, new ColumnName(columnName));
  }

  /**
   * Encrypts a password for storing with this system database's key (see {@link DbEncoder}).
   */
  public String encode(IPersistentTransaction transaction, String value, int maxLength) {
    // The result depends only on the value and the system database id; the first call may trigger
    // readId.
    return new DbEncoder(getId()).encode(value);
  }

  public String decode(IPersistentTransaction transaction, String value) {
    // Decoding uses the same id, so only values encoded with this database's id decode correctly.
    return new DbEncoder(getId()).decode(value);
  }

  @Override
  public final <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> IClassPersistencyServiceImplementation<U> createClassPersistencyServiceImplementation(Class<T> serviceClass) {
    try {
      Constructor<T> constructor = serviceClass.getConstructor(DatabasePersistencyService.class);
      return constructor.newInstance(this);
    }
    catch (Exception ex) {
      String msg = "Cannot create class persistency service implementation <" + serviceClass.getName() + ">";
      throw new PersistencyException(msg, ex);
    }
  }

  public void setNumber(PreparedStatement stmt, int column, Number value, boolean canBeNull, int length, int precision, ColumnName columnName) {
    // The null check and the integer-part length check run before any binding.
    checkNull(value, canBeNull, columnName);
    checkNumberLength(value, length, precision, columnName);
    try {
      // Dispatches on the runtime type; Number subclasses not listed, such as BigInteger, throw a
      // PersistencyException.
      if (value == null) {
        stmt.setNull(column, Types.DECIMAL);
      }
      else if (value instanceof BigDecimal) {
        stmt.setBigDecimal(column, (BigDecimal) value);
      }
      else if (value instanceof Byte) {
        stmt.setByte(column, (Byte) value);
      }
      else if (value instanceof Short) {
        stmt.setShort(column, (Short) value);
      }
      else if (value instanceof Integer) {
        stmt.setInt(column, (Integer) value);
      }
      else if (value instanceof Long) {
        stmt.setLong(column, (Long) value);
      }
      else if (value instanceof Float) {
        stmt.setFloat(column, (Float) value);
      }
      else if (value instanceof Double) {
        stmt.setDouble(column, (Double) value);
      }
      else {
        throw new PersistencyException("Could not write Number type " + value.getClass().getSimpleName());
      }
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  /**
   * length is the total digit count and precision the digits after the point, so the integer part
   * may have length minus precision digits. DecimalFormat("#") rounds to a whole number,
   * half-even, before counting and the minus sign is dropped. Example: length 7 and precision 2
   * allow 5; -12345.4 formats as "-12345", giving 5 digits, which passes, while 99999.6 rounds to
   * "100000", giving 6, which fails.
   */
  private static void checkNumberLength(Number value, int length, int precision, ColumnName columnName) {
    if (value == null) {
      return;
    }
    int leftSideLengthMax = length - precision;
    String formattedNumber = new DecimalFormat("#").format(value);
    int leftSideLengthCurrent = Strings.CS.removeStart(formattedNumber, "-").length();
    if (leftSideLengthCurrent > leftSideLengthMax) {
      // value to big for SYS_USER.SOURCEID with number(10,5): Value is to big for field 'SYS_USER.SOURCEID'. Maximum allowed length of the integer part is <5>, but was <6>.
      throw new IllegalArgumentException("Value is to big for field '" + columnName + "'. Maximum allowed length of the integer part is <" + leftSideLengthMax + ">, but was <" + leftSideLengthCurrent + ">.");
    }
  }

  public Number getNumber(ResultSet result, String column, boolean canBeNull) throws SQLException {
    // Same as the index-based getNumber: BigDecimal or null, with SQLException thrown as is.
    return result.getBigDecimal(column);
  }

  @Override
  public ISqlQuoter getSqlQuoter() {
    // Created on first use; the check is not synchronized, so two threads may both create a quoter
    // for the same product.
    if (sqlQuoter == null) {
      sqlQuoter = SqlQuoterFactory.getQuoter(getDatabaseProduct());
    }
    return sqlQuoter;
  }

  public boolean isNullValue(Object value) {
    // NullKey.KEY is a marker treated exactly like null, and bindParameter skips both.
    if ((value == null) || (value == NullKey.KEY)) {
      return true;
    }
    return false;
  }

  /**
   * Removes the transaction from the current thread but does not close it.
   */
  void unbindTransactionFromThread() {
    // After this, the next startTransaction on this thread creates a fresh transaction.
    transactions.remove();
  }

  /**
   * Returns if concurrent result set streams are supported.
   */
  public boolean doesSupportIndependentResultSetStreams() {
    // Default for products that allow several open result sets at once; subclasses override it
    // when they do not.
    return true;
  }

  @MAttribute(description = "Name of the database product the system database is running on.")
  public String getDatabaseProductName() {
    return databaseProductName;
  }

  @MAttribute(description = "Version of the database product the system databse is running on.")
  public String getDatabaseProductVersion() {
    return databaseProductVersion;
  }

  public boolean isCaseSensitive() {
    if (isCaseSensitive == null) {
      // The probe selects the literal 'CaseSensitive' and compares it with 'casesensitive'. A
      // returned row means comparisons ignore case, so false; no row means true. The answer is
      // cached in isCaseSensitive.
      isCaseSensitive = tx().executeAndGet(tx -> {
        try (Statement stmt = ((DatabaseTransaction) tx).getDbConnection().getConnection().createStatement()) {
          try (ResultSet result = stmt.executeQuery(checkCaseSensitiveStatement())) {
            return !result.next();
          }
        }
        catch (SQLException ex) {
          // The lambda cannot throw SQLException, so the error is wrapped in an unchecked
          // exception.
          throw new RuntimeException(ex);
        }
      });
    }
    return isCaseSensitive;
  }

  protected String checkCaseSensitiveStatement() {
    // Default probe using a derived table; products that need different syntax override it.
    return "SELECT * FROM (SELECT 'CaseSensitive' AS testColumn) AS testTable WHERE testTable.testColumn = 'casesensitive'";
  }

  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams) {
    // No extra creation properties by default; subclasses map creation parameters to their own
    // values.
    return Map.of();
  }

  /**
   * @return the values of the variables in the database's conversion scripts; none by default
   */
  protected Map<String, String> getConversionProperties() {
    // No extra conversion properties by default.
    return Map.of();
  }

  @Override
  public int getState() {
    // Returns CLOSE or OPEN as last set by open, close or getVersionNumber.
    return state;
  }

  public String getSqlClauseToLockForUpdateAfterFrom() {
    // Default lock syntax puts nothing after FROM and " FOR UPDATE" after WHERE; products that
    // place lock hints elsewhere override both methods.
    return "";
  }

  public String getSqlClauseToLockForUpdateAfterWhere() {
    return " FOR UPDATE";
  }

  public void lockObjectForUpdate(IPersistentTransaction tx, Class<?> persistentClass, Object key) {
    // locking an object is not supported by default
  }

  /**
   * The dummy manager throws IllegalStateException here.
   */
  public IDatabaseConnection getDatabaseConnectionForDecoupledTransaction() {
    return decoupledTransactionConnectionManager.getConnection();
  }

  void giveBackDecoupledDatabaseConnection() {
    // Returns the connection handed out by getDatabaseConnectionForDecoupledTransaction.
    decoupledTransactionConnectionManager.givebackConnection();
  }

  @Override
  public <T> T execute(final String sql, final IPreparedStatementExecutable<T> executable) {
    // Runs inside a transaction, and the prepared statement is always given back to its connection
    // in finally, even when the callback fails; an SQLException is wrapped.
    return tx().executeAndGet(transaction -> {
      IDatabaseConnection conn = ((DatabaseTransaction) transaction).getDbConnection();
      PreparedStatement stmt = conn.getPreparedStatement(sql);
      try {
        return executable.execute(stmt);
      }
      catch (SQLException ex) {
        throw new PersistencyException(ex);
      }
      finally {
        conn.giveBackPreparedStatement(stmt);
      }
    });
  }

  public long getNextLongIdentifier(String tableName) {
    API.checkParameterNotNull(tableName, "tableName");
    // The table name is mapped to its registered identifier class; an unknown table throws
    // PersistencyException.
    Class<?> identifierPrimaryKey = dbIdentifier.getPersistentObjectClass(tableName);
    if (identifierPrimaryKey == null) {
      throw new PersistencyException("No identifier registered for table " + tableName);
    }
    // Only reads the table's identifier inside a transaction and returns its long value; nothing
    // is written here, unlike nextLongIdentifierAndReserve.
    return tx().executeAndGet(tx -> {
      return dbIdentifier.read(tx, identifierPrimaryKey, false).getLongIdentifier();
    });
  }

  public long nextLongIdentifierAndReserve(String tableName, long reserve) {
    API.checkParameterNotNull(tableName, "tableName");
    Class<?> identifierPrimaryKey = dbIdentifier.getPersistentObjectClass(tableName);
    if (identifierPrimaryKey == null) {
      throw new PersistencyException("No identifier registered for table " + tableName);
    }

    // Writes a new Identifier carrying the reserve count through dbIdentifier and returns the long
    // value of the written result, all within one transaction.
    return tx().executeAndGet(tx -> {
      Identifier identifier = new Identifier(identifierPrimaryKey, reserve);
      identifier = dbIdentifier.write(tx, identifier);
      return Long.valueOf(identifier.getLongIdentifier());
    });
  }

  public void setInitialIdentifier(Class<? extends IPersistentObject> persistentClass, long initialIdentifier) {
    // Null classes and values below the lower bound of 0 are rejected before dbIdentifier is
    // changed.
    API.checkParameterNotNull(persistentClass, "persistentClass");
    API.checkParameterLowerBorder(initialIdentifier, "initialIdentifier", 0L);
    dbIdentifier.setInitialIdentifier(persistentClass, initialIdentifier);
  }

  /**
   * Binds the parameter to given statement at the specified position. If the object is a known type it will be bound as native
   * type, otherwise the object will be added as object.
   */
  protected int bindParameter(PreparedStatement stmt, int pos, Object value) throws SQLException {
    if (!isNullValue(value)) {
      if (value instanceof String) {
        stmt.setString(pos++, (String) value);
      }
      else if (value instanceof Boolean) {
        // Booleans are stored as 1 and 0, as in setNativeBoolean.
        stmt.setInt(pos++, Boolean.TRUE.equals(value) ? 1 : 0);
      }
      else if (value instanceof Integer) {
        stmt.setInt(pos++, (Integer) value);
      }
      else if (value instanceof Long) {
        stmt.setLong(pos++, (Long) value);
      }
      else if (value instanceof Float) {
        stmt.setFloat(pos++, (Float) value);
      }
      else if (value instanceof Double) {
        stmt.setDouble(pos++, (Double) value);
      }
      else if (value instanceof Short) {
        stmt.setShort(pos++, (Short) value);
      }
      else if (value instanceof Byte) {
        stmt.setByte(pos++, (Byte) value);
      }
      else if (value instanceof BigDecimal) {
        stmt.setBigDecimal(pos++, (BigDecimal) value);
      }
      else if (value instanceof java.sql.Date) {
        stmt.setDate(pos++, (java.sql.Date) value);
      }
      else if (value instanceof Time) {
        stmt.setTime(pos++, (Time) value);
      }
      else if (value instanceof Timestamp) {
        stmt.setTimestamp(pos++, (Timestamp) value);
      }
      else if (value instanceof Date) {
        stmt.setTimestamp(pos++, new Timestamp(((Date) value).getTime()));
      }
      else {
        // Unlisted types are left to the driver through setObject.
        stmt.setObject(pos++, value);
      }
    }
    return pos;
  }

  /**
   * Default leaves the filter unchanged; subclasses may rewrite it for their SQL dialect.
   */
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases) {
    return filter;
  }

  private static void checkNull(Object value, boolean canBeNull, ColumnName columnName) {
    // Shared by the setters so a forbidden null fails before any JDBC call, naming the column.
    if (value == null && !canBeNull) {
      throw new IllegalArgumentException("Cannot write <null> to field '" + columnName + "'. Null is not allowed.");
    }
  }

  /**
   * The message includes the value, so large or sensitive values end up in the exception text.
   */
  private static PersistencyException generatePersistencyException(Object value, ColumnName columnName, SQLException ex) {
    return new PersistencyException("Could not set field '" + columnName + "' to value <" + value + ">", ex);
  }

  /**
   * Used by the BLOB and CLOB setters, whose message leaves the value out.
   */
  private static PersistencyException generatePersistencyException(ColumnName columnName, SQLException ex) {
    return new PersistencyException("Could not set field '" + columnName + "'.", ex);
  }

  void registerTable(Table table) {
    // Keyed by the table's own name; registering another table with the same name replaces the
    // earlier one.
    tables.put(table.getName(), table);
  }

  void unregisterTable(Table table) {
    // Removes by name, so any table registered under that name is dropped.
    tables.remove(table.getName());
  }

  public Optional<Table> getTable(String tableName) {
    // Empty when no table is registered under that name.
    return Optional.ofNullable(tables.get(tableName));
  }

  public String getTableNameForQueryTableName(String queryTableName) {
    // Returns a name only when the registered table's name differs from the queried one; returns
    // null both when no table is found and when the names are equal.
    String tableName = getTable(queryTableName).map(Table::getName).orElse(null);
    if (tableName != null && !Objects.equals(queryTableName, tableName)) {
      return tableName;
    }
    return null;
  }

  public String getDatabaseIdentifier() {
    // Finds the JDBC driver for the current configuration; Optional.get throws
    // NoSuchElementException when none matches. The database name property is then read from the
    // configurator.
    ConnectionConfigurator configurator = JdbcDriver.forConnectionConfiguration(dbConnectionConfig).get()
            .getConnectionConfigurator();
    return configurator.getDatabaseConnectionProperties(dbConnectionConfig).get(ConnectionProperty.DB_NAME);
  }

  private void setString(PreparedStatement stmt, int argument, Object key, ColumnName columnName) {
    try {
      // Any key object is bound through toString; a null key makes toString fail.
      stmt.setString(argument, key.toString());
    }
    catch (SQLException ex) {
      throw generatePersistencyException(key, columnName, ex);
    }
  }

  private int key2Int(Object key) {
    // The cast fails with ClassCastException when an INTEGER key is not an Integer.
    return ((Integer) key).intValue();
  }

  private long key2Long(Object key) {
    // The cast fails with ClassCastException when a LONG key is not a Long.
    return ((Long) key).longValue();
  }

  void increaseErrors() {
    // Package-private so that code in this package can count statement errors.
    errors.increase();
  }

  public int getMaximumInExpression() {
    // -1 means an IN expression may hold any number of values.
    return UNLIMITED_IN_EXPRESSIONS;
  }

  OperationExecutionCounter getTransactionsExecutionCounter() {
    // Package-private access to the shared transaction counter.
    return transactionsCounter;
  }

  public IPagingStrategyFactory getPagingStrategyFactory() {
    // Default paging uses offset and limit, with one strategy created per call through the
    // constructor reference.
    return OffsetLimitPagingStrategy::new;
  }

  public IPreparedStatementCacheStrategy createPreparedStatementCacheStrategy() {
    // Each call creates a new strategy instance.
    return new DefaultCacheStrategy();
  }

  public ConnectionTestResult testConnection() {
    // Two JDBC driver loggers are silenced only while the version is read and restored when the
    // try blocks close. On success the version is reported. getVersionNumber leaves the pool
    // closed either way.
    try (var logLevelPostgres = new TemporarySetLogLevel(org.apache.log4j.Logger.getLogger("org.postgresql"), Level.OFF)) {
      try (var logLevelMariaDb = new TemporarySetLogLevel(org.apache.log4j.Logger.getLogger("org.mariadb.jdbc.message.server.ErrorPacket"), Level.OFF)) {
        int versionNumber = getVersionNumber();
        return ConnectionTestResult.createConnected(versionNumber);
      }
    }
    catch (Exception ex) {
      // After a failure the configuration is reduced to the server alone. If the server answers,
      // the result tells a missing database apart from an existing one whose version could not be
      // read, reported as having no tables. If the server cannot be reached either, the first
      // exception's message is classified.
      DatabaseConnectionConfigurationConverter dbConnectionConverter = new DatabaseConnectionConfigurationConverter(dbConnectionConfig);
      DatabaseConnectionConfiguration serverConfig = dbConnectionConverter.toServer();
      try {
        DatabaseServer dbServer = DatabaseServer.createInstance(serverConfig);
        if (!dbServer.existsDatabase(dbConnectionConverter.toDatabaseName())) {
          return ConnectionTestResult.createFailed(ConnectionState.CONNECTED_NO_DATABASE, ex);
        }
        return ConnectionTestResult.createFailed(ConnectionState.CONNECTED_NO_TABLES, ex);
      }
      catch (Exception ex1) {
        var errorMessage = ExceptionUtils.getMessage(ex);

        var failedConnectionState = calculateFailedConnectionState(errorMessage);
        return ConnectionTestResult.createFailed(failedConnectionState, ex);
      }
    }
  }

  private ConnectionState calculateFailedConnectionState(String errorMessage) {
    // A null from the subclass hook means the message was not recognized, and the generic
    // CONNECTION_FAILED is used instead.
    var failedState = getFailedConnectionState(errorMessage);
    if (failedState != null) {
      return failedState;
    }
    return ConnectionState.CONNECTION_FAILED;
  }

  protected ConnectionState getFailedConnectionState(String errorMessage) {
    // Default recognizes no messages; products override it to map driver error text to a more
    // specific state.
    return null;
  }

  public IPersistentTransaction currentTransaction() {
    // Null when no transaction is bound to the current thread.
    return transactions.get();
  }

  public void updateConnectionConfigurationBeforeConnection(DatabaseConnectionConfiguration newConfig) {
    // do nothing by default
  }

  /**
   * Used when decoupled connections are off: it never keeps a connection, so getDatabaseConnection
   * returns the pooled one directly and giveBackDatabaseConnection returns only the caller's
   * connection.
   */
  private static final class DummyDecoupledTransactionConnectionManager extends DecoupledTransactionConnectionManager {

    @Override
    public boolean addConnection(IDatabaseConnection connection) {
      return false;
    }

    @Override
    public IDatabaseConnection removeConnection() {
      return null;
    }

    @Override
    public IDatabaseConnection getConnection() {
      // Any request for a decoupled connection in this mode fails with IllegalStateException.
      throw new IllegalStateException("Decoupled transaction connnections are not supported in this configuration");
    }
  }
}
