/*
 * Runs the system database on top of JDBC: it owns the connection pool, one transaction per
 * thread, a manager for a separate decoupled-transaction connection, and the source of long
 * identifiers. It also maps Java values to and from prepared statements and result sets. doStart
 * opens the database, reads the schema version and checks it against the packaged expected
 * version, then starts the base services and every registered class persistency provider. doStop
 * undoes these steps in roughly reverse order and closes the pool. Subclasses supply the database
 * product and may override SQL dialect hooks such as lock clauses, the case-sensitivity probe,
 * paging, IN-list limits and failure-state detection.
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Level;

/**
 * This is the core of all database class persistency services.
 */
@MBean(value = "ivy Engine:type=Database Persistency Service", description = "Ivy internal system database persistency service", makeNameUnique = true)
public abstract class DatabasePersistencyService
        extends
        AbstractPersistencyService
{
  /**
   * load resolves this name against the runtime subclass's package, so each concrete product ships
   * its own creation script.
   */
  protected static final String SCRIPT_CREATE_DATABASE = "CreateDatabase.sql";
  /**
   * Parent key for creation settings; shouldWeCreateSystemDb appends "Enabled" to it.
   */
  public static final ConfigKey CREATION_KEY = ConfigKey.create("SystemDb").append("Creation");

  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.server.persistency.db");

  /**
   * {@code int} data type. Configuration key of the maximum number of system database connections.
   */
  public final static String SYSTEM_DATABASE_MAX_NUMBER_OF_CONNECTIONS = "SystemDb.MaxConnections";

  /**
   * Name of the setting which tells whether a decoupled transaction connection is needed. A decoupled
   * transaction uses another database connection than the coupled transaction, so that database errors
   * (like lock timeouts) on one connection do not break the other. See
   * getDatabaseConnectionForDecoupledTransaction.
   */
  public final static String NAMED_NEED_DECOUPLED_TRANSACTION_CONNECTION = "ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection";

  /**
   * Sentinel that getMaximumInExpression reports by default; it is a negative marker, not a count
   * of allowed IN values.
   */
  private static final int UNLIMITED_IN_EXPRESSIONS = -1;

  /**
   * The database connection parameters
   */
  @Inject
  @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  protected DatabaseConnectionConfiguration dbConnectionConfig;

  /**
   * version number of this current database
   */
  private int databaseVersion = -1;

  /**
   * Version number of the expected database
   */
  public static final int DATABASE_VERSION = loadVersion();

  /**
   * This is the oldest version which we can migrate to the current version
   */
  public static final int OLDEST_SUPPORTED_VERSION_TO_MIGRATE = 116;

  /**
   * Value of state while the pool is closed; open only does work when state equals this value.
   */
  private static final int CLOSE = 0;

  /**
   * database is open
   */
  public final static int OPEN = 1;

  /**
   * Flag that indicates the current state of this tool
   */
  private int state = CLOSE;

  /**
   * One transaction for each thread to support class based transactions.
   * 
   * @see #unbindTransactionFromThread
   */
  private final IIvyThreadLocal<DatabaseTransaction> transactions = IvyThreadContext.createNewIvyThreadLocalReplaceExisting("transaction", false);

  /**
   * Name of the running database product
   */
  private String databaseProductName;

  /**
   * Version of the running database product
   */
  private String databaseProductVersion;

  /**
   * is database case sensitive
   */
  private Boolean isCaseSensitive;

  /**
   * The pool of database connections
   * 
   * @ivy.construct This field will be initialized at constructor call.
   */
  @MInclude(type = IvyConnectionPool.class)
  private final IConnectionPool connectionPool;
  
  /**
   * cleanup system database connection pool
   */
  private final IJob cleanupSystemDatabaseConnectionPoolJob;
  
  /**
   * Decoupled transaction connection manager:<br>
   * If used and a decoupled transaction is done we switch to another autocommit connection and
   * giveback
   */
  private DecoupledTransactionConnectionManager decoupledTransactionConnectionManager;

  /**
   * Identifier source, only used for reserving ranges of identifiers (in other words only to get
   * the next long identifier).
   */
  private DbIdentifier dbIdentifier;

  /**
   * Created lazily by getSqlQuoter from the database product, then reused.
   */
  private ISqlQuoter sqlQuoter;

  /**
   * Table metadata keyed by table name; registerTable and unregisterTable maintain it, and
   * registering a second table under the same name replaces the first.
   */
  private final Map<String, Table> tables = new HashMap<>();

  /**
   * system database ID. can be <code>null</code> if database does not contain any 'system_db_id'
   * row.
   */
  private final Lazy<Long> systemDatabaseId = Lazy.of(this::readId);

  /**
   * metrics
   */
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing sql statement to the system database");

  /**
   * Exposed through MInclude and handed to package code through getTransactionsExecutionCounter.
   */
  @MInclude
  private final OperationExecutionCounter transactionsCounter = new OperationExecutionCounter("transactions", "Number of transactions", "execute", "transaction");

  /**
   * Check if we should create system database. We only create system database if configuration
   * parameter is set to true.
   * 
   * @return {@code true} if system database should be created otherwise {@code false}
   */
  public static boolean shouldWeCreateSystemDb() {
    // Reads SystemDb.Creation.Enabled as a boolean, falling back to the configuration's default
    // when it is unset.
    return IConfiguration.instance().getOrDefault(CREATION_KEY.append("Enabled"), boolean.class);
  }

  /**
   * Wires the pool back to this service, picks the decoupled-connection manager and builds the
   * cleanup job. It also hooks cache distribution into the cluster channel. The job is only built
   * here; doStart schedules it.
   */
  public DatabasePersistencyService(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          boolean isRuntime,
          boolean needDecoupledTransactionConnection) {
    super(jobManager, cacheDistributor, isRuntime);

    this.connectionPool = connectionPool;
    // Gives the pool a back reference to this service before any connection is requested.
    this.connectionPool.setDatabasePersistencyService(this);

    // With the dummy manager no connection is ever held back, so getDatabaseConnection hands the
    // pool connection straight through and getDatabaseConnectionForDecoupledTransaction throws.
    if (needDecoupledTransactionConnection) {
      this.decoupledTransactionConnectionManager = new DecoupledTransactionConnectionManager();
    } else {
      this.decoupledTransactionConnectionManager = new DummyDecoupledTransactionConnectionManager();
    }
    // Runs connectionPool.cleanup; doStart schedules it and doStop cancels it, both only when
    // isRuntime is true.
    this.cleanupSystemDatabaseConnectionPoolJob = IJob.create("Cleanup system database connections job")
            .description("Cleaning up connections in the system databse connection pool (invalid, out dated, max exceeded)")
            .run(connectionPool::cleanup)
            .toJob();

    // Initilize Cluster Support
    var cluster = IClusterManager.instance();
    // Tags this node's cache with the local cluster node name, sends committed transactions over
    // the cluster channel, and registers a receiver that applies incoming
    // TransactionCommittedClusterMessage instances to the same distributor.
    cacheDistributor.setCacheIdentifier(cluster.getLocalClusterNodeName());
    cacheDistributor.setDistributedTransactionListener(new DistributedTransactionSender(cluster.getClusterChannel()));
    cluster.getClusterChannel().registerMessageReceiver(
            TransactionCommittedClusterMessage.class,
            new TransactionCommitedMessageReceiver(cacheDistributor));
  }

  @Override
  public String getName() {
    // Calls the abstract getDatabaseProduct, so the subclass must be able to answer it whenever
    // the name is requested.
    return "System Database Manager (" + getDatabaseProduct().getName() + ")";
  }

  /**
   * Initialize method
   * 
   * @ivy.operation if the given database identifier is null a default will be constructed.
   */
  protected void init(DbIdentifier databaseIdentifier) {
    // dbIdentifier stays null until init runs, so addIdentifier, getNextLongIdentifier,
    // nextLongIdentifierAndReserve and setInitialIdentifier all require init to have been called
    // first.
    this.dbIdentifier = databaseIdentifier;
    if (this.dbIdentifier == null) {
      this.dbIdentifier = new DbIdentifier(this);
    }
    // Registers the identifier source as the class persistency service for Identifier, so
    // identifier rows go through the same service lookup as other persistent classes.
    addClassPersistencyService(Identifier.class, new ClassPersistencyService<>(this.dbIdentifier));
  }

  private static int loadVersion() {
    // Reads the resource named "version" next to this class, decodes it with the platform charset
    // and parses it as an int. The content must be digits only, because a trailing newline or
    // space makes parseInt throw. Any failure aborts initialization of DATABASE_VERSION and with
    // it the class.
    try (InputStream in = DatabasePersistencyService.class.getResourceAsStream("version")) {
      String content = new String(in.readAllBytes());
      return Integer.parseInt(content);
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Add all identifier of all class persistency services which are in use.
   * 
   * @param identifierKey the class
   * @param tableName for this class
   * @param column on this table, used as identifier name.
   */
  @Override
  public void addIdentifier(Class<?> identifierKey, String tableName, String column) {
    // The table/column mapping must be registered before startIdentifier runs for the same key.
    dbIdentifier.addIdentifier(identifierKey, tableName, column);
    dbIdentifier.startIdentifier(identifierKey);
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#getConnectionPoolSystem()
   */
  @Override
  public IConnectionPool getConnectionPoolSystem() {
    return connectionPool;
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#startTransaction()
   */
  @Override
  public DatabaseTransaction startTransaction() {
    // The first call on a thread creates a transaction and binds it to the thread. Later calls on
    // the same thread only raise its nesting count and return the same object, so nested work
    // shares one DatabaseTransaction.
    DatabaseTransaction tx = transactions.get();
    if (tx == null) {
      tx = createTransaction();
      transactions.set(tx);
    } else {
      tx.increaseNestedTransactions();
    }
    return tx;
  }

  private DatabaseTransaction createTransaction() {
    return new DatabaseTransaction(this);
  }

  /**
   * Get a new database connection from connection pool. The connection should be given back
   * immediately when not longer needed.
   */
  @Override
  public IDatabaseConnection getDatabaseConnection() {
    // Takes a connection from the pool and offers it to the decoupled manager. If the manager
    // keeps it, a second pool connection is fetched for the caller, so one call can hold two pool
    // connections until giveBackDatabaseConnection.
    IDatabaseConnection connection = connectionPool.getDatabaseConnection();

    boolean connectionConsumed = decoupledTransactionConnectionManager.addConnection(connection);

    if (connectionConsumed) {
      // just in case it fails:
      try {
        // If this second fetch fails, the connection the manager kept is reclaimed, closed and
        // returned to the pool before the exception is rethrown. This keeps a failed call from
        // holding any pool connection.
        return connectionPool.getDatabaseConnection();
      }
      catch (PersistencyException ex) {
        // connection is still valid so give back to pool
        connection = decoupledTransactionConnectionManager.removeConnection();
        if (connection != null) {
          connection.close();
          connectionPool.giveBackDatabaseConnection(connection);
        }

        throw ex;
      }
    } else {
      // in some use cases w/o a transaction, the decoupledTransactionConnectionManager.addConnection() returns false
      // in this case we must still return the given connection to the IDatabaseConnectionFactory
      return connection;
    }
  }

  /**
   * Give back database connection to connection pool. After this call the connection is invalid !
   */
  @Override
  public void giveBackDatabaseConnection(IDatabaseConnection connection) {
    // Also returns whatever connection the decoupled manager holds, so one giveBack releases both
    // connections taken by getDatabaseConnection. Example: the manager kept A and the caller got
    // B, so giveBack(B) returns A and then B. With the dummy manager only B is returned.
    IDatabaseConnection manageConnection = decoupledTransactionConnectionManager.removeConnection();
    if (manageConnection != null) {
      connectionPool.giveBackDatabaseConnection(manageConnection);
    }
    connectionPool.giveBackDatabaseConnection(connection);
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#doStart()
   */
  @Override
  public void doStart() {
    if (isRuntime()) {
      // Cleanup runs only in runtime mode, with a one-minute delay.
      cleanupSystemDatabaseConnectionPoolJob.schedule().withDelay(Duration.ofMinutes(1)).between().starts();
    }
    try {
      // Reads and checks the schema version before any service starts, so a version mismatch stops
      // startup before services touch the tables.
      open(true, true);
      super.startServices();
      // Each provider's service classes are created and started before that provider's init runs,
      // so init can rely on its services.
      for (DatabaseClassPersistencyProvider provider : DatabaseClassPersistencyProvider.all()) {
        for (Class<BaseClassPersistencyServiceImplementation<IPersistentObject>> service : provider.services()) {
          ClassPersistencyServiceImplementationFactory.createAndStart(this, service);
        }

        provider.init(this);
      }
    }
    catch (PersistencyException ex) {
      // stop() undoes whatever part of the startup already ran. PersistencyException is rethrown
      // unchanged and any other throwable is wrapped.
      stop();
      throw ex;
    }
    catch (Throwable th) {
      stop();
      throw new PersistencyException(th);
    }
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#doStop()
   */
  @Override
  public void doStop() {
    for (DatabaseClassPersistencyProvider provider : DatabaseClassPersistencyProvider.all()) {
      for (Class<BaseClassPersistencyServiceImplementation<IPersistentObject>> service : provider.services()) {
        // Takes the persistent class from the first type argument of the service's generic
        // superclass. Each service class must therefore extend a parameterized class whose first
        // argument is that persistent class; otherwise the cast fails.
        Type type = ((ParameterizedType) service.getGenericSuperclass()).getActualTypeArguments()[0];
        @SuppressWarnings("unchecked")
        Class<? extends IPersistentObject> clazz = (Class<? extends IPersistentObject>) type;
        ClassPersistencyServiceImplementationFactory.stopAndRemove(this, clazz);
      }
    }
    if (isRuntime()) {
      cleanupSystemDatabaseConnectionPoolJob.cancel();
    }

    // Release order: providers first, then the cleanup job, the decoupled connection, the base
    // services, this thread's transaction, and finally the pool.
    decoupledTransactionConnectionManager.stop();
    super.stopServices();
    // Clears only the calling thread's transaction; transactions bound to other threads stay in
    // place.
    unbindTransactionFromThread();
    close();
  }

  /**
   * Used by testConnection to read the version without opening. It sets state to OPEN so a
   * transaction can start, reads the version on the transaction's connection, then always rolls
   * back and calls close. Afterwards the pool is closed and state is CLOSE, whether the read
   * succeeded or failed.
   */
  private synchronized int getVersionNumber() {
    state = OPEN;
    var transaction = startTransaction();
    try {
      var connection = transaction.getDbConnection().getConnection();
      return new SystemDatabaseVersionReader(connection).get();
    } finally {
      transaction.rollback();
      close();
    }
  }

  /**
   * Opens the system database if it is closed. Reads and checks the database version if requested.
   * 
   * @param readVersion if true, the database version will be read
   * @param checkVersion if true, the database version will be checked, wrong usage if readVersion
   *          false but checkVersion is true
   */
  public synchronized void open(boolean readVersion, boolean checkVersion) {
    // State is set to OPEN before the transaction runs and reset to CLOSE on any failure. A failed
    // open therefore leaves the service closed, and a later call tries again; a call while OPEN
    // does nothing.
    if (state == CLOSE) {
      state = OPEN;

      try {
        // Runs the real opening inside a transaction; the cast holds because startTransaction on
        // this service creates DatabaseTransaction instances.
        tx().execute((tx) -> open((DatabaseTransaction) tx, readVersion, checkVersion));
      }
      catch (PersistencyException ex) {
        // if open fails set state to close again
        state = CLOSE;
        throw ex;
      }
      catch (Throwable th) {
        state = CLOSE;
        throw new PersistencyException(th);
      }
    }
  }

  private void open(DatabaseTransaction tx, boolean readVersion, boolean checkVersion) {
    if (readVersion) {
      // When the versions differ and checkVersion is true, open fails. Example: found 100, which
      // is below 116, gives the message pointing to conversion with an older engine. A version of
      // 116 or more that still differs from the expected one gives the plain mismatch message.
      // With checkVersion false, open continues.
      databaseVersion = new SystemDatabaseVersionReader(tx.getDbConnection().getConnection()).get();
      if (databaseVersion != DATABASE_VERSION) {
        if (checkVersion) {
          if (databaseVersion < OLDEST_SUPPORTED_VERSION_TO_MIGRATE) {
            throw new PersistencyException("System database version is wrong. Expected Version " + DATABASE_VERSION
                    + " but is Version " + databaseVersion + ". Oldest support version is " + OLDEST_SUPPORTED_VERSION_TO_MIGRATE + ". You first need to convert with an older Axon Ivy Engine.");
          }

          throw new PersistencyException("System database version is wrong. Expected Version " + DATABASE_VERSION + " but is Version " + databaseVersion + ".");

        }
      } else {
        // Only a matching version applies the configured pool maximum. A mismatched database
        // opened with checkVersion false keeps the pool's previous maximum.
        this.initializeDatabase();
      }
    }

    // Product name and version are read on every open, even when the schema version is not read.
    readDatabaseSystemInformation(tx);

    // Prints "?" for URL and user when no connection configuration was injected.
    LOGGER.info("System database [Connection ''{0}'' Database ''{1}'' Version ''{2}'' User ''{3}''] opened",
            dbConnectionConfig == null ? "?" : dbConnectionConfig.getConnectionUrl(),
            this.databaseProductName, this.databaseProductVersion,
            dbConnectionConfig == null ? "?" : dbConnectionConfig.getUserName());
  }

  private void readDatabaseSystemInformation(DatabaseTransaction transaction) {
    try {
      DatabaseMetaData metaData = transaction.getDbConnection().getConnection().getMetaData();
      this.databaseProductName = metaData.getDatabaseProductName();
      this.databaseProductVersion = metaData.getDatabaseProductVersion();
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * Applies the configured maximum number of connections to the connection pool.
   */
  protected void initializeDatabase() {
    // Reads SystemDb.MaxConnections as an int, using the configuration default when it is unset.
    int maxDbConn = IConfiguration.instance().getOrDefault(SYSTEM_DATABASE_MAX_NUMBER_OF_CONNECTIONS, int.class);
    connectionPool.setMaximumConnections(maxDbConn);
  }

  /**
   * Close database connection.
   */
  public synchronized void close() {
    // After this, open(...) performs a full open again because state is CLOSE.
    connectionPool.closeAll();
    state = CLOSE;
  }

  /**
   * @return database version
   */
  @MAttribute(description = "Version of the system database schema.")
  public int getVersion() {
    // Holds -1 until open has read a version with readVersion set to true.
    return databaseVersion;
  }

  /**
   * @return databaseConnectionConfig
   */
  @MInclude
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() {
    return dbConnectionConfig;
  }

  protected void setDatabaseConnectionConfiguration(DatabaseConnectionConfiguration dbConnectionConfiguration) {
    this.dbConnectionConfig = dbConnectionConfiguration;
  }

  /**
   * @return transactionIsolationLevel
   */
  @MAttribute(description = "Used database transaction isoloation level.")
  public int getTransactionIsolationLevel() {
    // Always reports READ_COMMITTED; nothing else in this class changes it.
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  public void initializeDbConnection(Connection connection) {
    // Hands the product to DatabaseUtil for product-specific session setup of each new JDBC
    // connection.
    DatabaseUtil.initializeConnection(getDatabaseProduct(), connection);
  }

  public String getClob(ResultSet result, String columnName, boolean canBeNull, boolean convertEmptyStringToNull) {
    try {
      // Reads the column as text; SQL NULL comes back as null.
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

  public boolean getNativeBoolean(ResultSet result, String columnName) {
    try {
      // Any non-zero value reads as true; SQL NULL reads as 0 through getInt and so gives false.
      // Example: a stored 2 yields true.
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

  public void setNativeBoolean(PreparedStatement stmt, int argument, boolean value, ColumnName columnName) {
    try {
      // Stores 1 or 0, the same encoding getNativeBoolean and bindParameter use.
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

  public Integer getInteger(ResultSet result, String columnName) {
    try {
      int value = result.getInt(columnName);
      // wasNull must be checked right after getInt, because getInt returns 0 for NULL; this is how
      // a NULL is told apart from a stored 0.
      if (result.wasNull()) {
        return null;
      }
      return value;
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public <T extends Enum<T> & IPersistentEnumeration> T getEnumeration(ResultSet result, String columnName,
          boolean canBeNull, Class<T> enumerationClass) {

    int enumIntValue;
    // For nullable columns a NULL yields null. Otherwise getInt turns NULL into 0, which is then
    // matched like any stored value.
    if (canBeNull) {
      Integer enumIntegerValue = getInteger(result, columnName);
      if (enumIntegerValue == null) {
        return null;
      }

      enumIntValue = enumIntegerValue.intValue();
    } else {
      enumIntValue = getInt(result, columnName);
    }

    // Linear search in declaration order for the first constant whose intValue matches; no match
    // returns null. Example: stored 3 with constants valued 1, 2, 3 returns the third.
    Iterator<T> iterator = EnumSet.allOf(enumerationClass).iterator();
    T persistentEnum;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      persistentEnum = iterator.next();
    } while (persistentEnum.intValue() != enumIntValue);

    return persistentEnum;
  }

  public int getInt(ResultSet result, String columnName) {
    try {
      return result.getInt(columnName);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public Object getKey(ResultSet result, String argument, KeyType keyType) {
    Object o;
    // INTEGER gives a boxed Integer, STRING a String and LONG a boxed Long, mirroring how setKey
    // writes each type.
    switch (keyType) {
      case INTEGER:
        o = getInt(result, argument);
        break;

      case STRING:
        o = getString(result, argument, false, false);
        break;

      case LONG:
        o = getNativeLong(result, argument);
        break;

      default:
        throw new IllegalArgumentException("Unsupported key type " + keyType);
    }
    return o;
  }

  public Timestamp getTimestamp(ResultSet result, String columnName, boolean canBeNull) {
    try {
      Timestamp t = result.getTimestamp(columnName);
      // A NULL in a non-nullable column comes back as the epoch Timestamp(0) instead of null. In a
      // nullable column it stays null.
      if (canBeNull || t != null) {
        return t;
      }
      // return 0 instead of null for columns which cannot be null
      return new Timestamp(0);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public void setBlob(PreparedStatement stmt, int argument, byte[] value, boolean canBeNull, ColumnName columnName) {
    // Null is rejected only when the column is not nullable; an allowed null is passed to setBytes
    // as is.
    checkNull(value, canBeNull, columnName);
    try {
      stmt.setBytes(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(columnName, ex);
    }
  }

  public void setClob(PreparedStatement stmt, int argument, String value, boolean canBeNull,
          boolean convertEmptyStringToNull, ColumnName columnName) {
    // The text is bound with setString, the same call used for plain strings.
    checkNull(value, canBeNull, columnName);
    try {
      stmt.setString(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(columnName, ex);
    }
  }

  /**
   * Used for the name, SQL quoter, scripts, connection setup and the JDBC metadata this class
   * reads.
   */
  public abstract DatabaseProduct getDatabaseProduct();

  public DatabaseCreator createDatabaseCreator() {
    // Loads the creation script from the subclass's package and pairs it with the DATABASE_NAME
    // creation parameter.
    DatabaseScript script = load(SCRIPT_CREATE_DATABASE);
    return new DatabaseCreator(this, script, DatabaseCreationParameter.DATABASE_NAME);
  }

  public DatabaseScript load(String file) {
    // getClass() resolves the file relative to the runtime subclass; a missing script fails with
    // IllegalStateException instead of a null script.
    URL script = getClass().getResource(file);
    if (script == null) {
      throw new IllegalStateException("Database Script " + file + " not found");
    }
    return DatabaseScript.load(getDatabaseProduct(), script);
  }

  public long getId() {
    // systemDatabaseId is read at most once, through readId, and then cached.
    return systemDatabaseId.get();
  }

  private Long readId() {
    // Uses getDatabaseConnection and giveBackDatabaseConnection, so any connection held for
    // decoupled transactions is also released in the finally block.
    IDatabaseConnection dbConnection = getDatabaseConnection();
    try {
      return new SystemDatabaseId(dbConnection.getConnection()).read();
    } finally {
      giveBackDatabaseConnection(dbConnection);
    }
  }

  public void setString(PreparedStatement stmt, int argument, String value, boolean canBeNull,
          boolean convertEmptyStringToNull, boolean truncate, int maxLength, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    // The null check runs first, then the length check. Too long without truncate throws and
    // includes the value in the message. With truncate, abbreviate shortens to exactly maxLength
    // including "...". Example: maxLength 10 and 15 chars "abcdefghijklmno" becomes "abcdefg...".
    // A maxLength below 4 makes abbreviate throw.
    if (value != null && value.length() > maxLength) {
      if (!truncate) {
        throw new IllegalArgumentException("Value is too long for field '" + columnName + "'. Maximum allowed are <"
                + maxLength + "> characters, but was <" + value.length() + ">. The given value was '" + value + "'.");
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

  public void setInt(PreparedStatement stmt, int argument, int value, ColumnName columnName) {
    try {
      stmt.setInt(argument, value);
    }
    catch (SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  public void setKey(PreparedStatement stmt, int argument, KeyType keyType, Object key, TableColumn column) {
    setKey(stmt, argument, keyType, key, column.getName());
  }

  public void setKey(PreparedStatement stmt, int argument, KeyType keyType, Object key, ColumnName columnName) {
    switch (keyType) {
      case INTEGER:
        // The key must already be an Integer for INTEGER or a Long for LONG, otherwise the cast
        // fails. STRING accepts any object through toString.
        setInt(stmt, argument, key2Int(key), columnName);
        break;

      case STRING:
        setString(stmt, argument, key, columnName);
        break;

      case LONG:
        setNativeLong(stmt, argument, key2Long(key), columnName);
        break;

      default:
        // The message takes the key's class, so a null key fails with NullPointerException when
        // this branch is reached.
        throw new IllegalArgumentException("Key with type " + key.getClass() + " is not supported");
    }
  }

  public void setInteger(PreparedStatement stmt, int argument, Integer value, ColumnName columnName) {
    try {
      if (value == null) {
        // Binds a typed SQL NULL as INTEGER; getInteger later reads it back as null.
        stmt.setNull(argument, Types.INTEGER);
      } else {
        stmt.setInt(argument, value.intValue());
      }
    }
    catch(SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  public void setEnumeration(PreparedStatement stmt, int argument, IPersistentEnumeration value, boolean canBeNull,
          ColumnName columnName) {
    checkNull(value, canBeNull, columnName);

    // Writes the constant's intValue, the number getEnumeration searches for; null becomes SQL
    // NULL.
    if (value == null) {
      setInteger(stmt, argument, null, columnName);
    } else {
      setInt(stmt, argument, value.intValue(), columnName);
    }
  }

  public Long getLong(ResultSet result, String columnName) {
    try {
      long value = result.getLong(columnName);
      // Same wasNull check as getInteger; getNativeLong instead returns 0 for NULL.
      if (result.wasNull()) {
        return null;
      }
      return value;
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  /**
   * @return long
   */
  public long getNativeLong(ResultSet result, String columnName) {
    try {
      return result.getLong(columnName);
    }
    catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

  public void setLong(PreparedStatement stmt, int argument, Long value, ColumnName columnName) {
    try {
      if (value == null) {
        // A null Long is bound as a NUMERIC-typed SQL NULL.
        stmt.setNull(argument, Types.NUMERIC);
      } else {
        stmt.setLong(argument, value.longValue());
      }
    }
    catch(SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  public void setNativeLong(PreparedStatement stmt, int argument, long value, ColumnName columnName) {
    try {
      stmt.setLong(argument, value);
    }
    catch(SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  public void setTimestamp(PreparedStatement stmt, int argument, Timestamp value, boolean canBeNull,
          ColumnName columnName) {
    checkNull(value, canBeNull, columnName);

    try {
      // After checkNull, a null value can only reach here when canBeNull is true, so this branch
      // binds a typed NULL.
      if (canBeNull && value == null) {
        stmt.setNull(argument, Types.TIMESTAMP);
      } else {
        stmt.setTimestamp(argument, value);
      }
    }
    catch(SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  public void setDate(PreparedStatement stmt, int argument, Date value, boolean canBeNull, ColumnName columnName) {
    checkNull(value, canBeNull, columnName);
    // Keeps the millisecond value of the java.util.Date; getDate returns a Timestamp, a subclass
    // of Date, with the same epoch fallback for NULL in non-nullable columns.
    Timestamp timeStamp = null;
    if (value != null) {
      timeStamp = new Timestamp(value.getTime());
    }
    setTimestamp(stmt, argument, timeStamp, canBeNull, columnName);
  }

  public Date getDate(ResultSet result, String columnName, boolean canBeNull) {
    return getTimestamp(result, columnName, canBeNull);
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#createClassPersistencyServiceImplementation(java.lang.Class)
   */
  @Override
  public final <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> IClassPersistencyServiceImplementation<U> createClassPersistencyServiceImplementation(
          Class<T> serviceClass) {
    try {
      // The service class needs a public constructor with exactly one DatabasePersistencyService
      // parameter. Any reflection failure is wrapped with the class name.
      Constructor<T> constructor = serviceClass.getConstructor(DatabasePersistencyService.class);
      return constructor.newInstance(this);
    }
    catch (Exception ex) {
      String msg = "Cannot create class persistency service implementation <" + serviceClass.getName() + ">";
      throw new PersistencyException(msg, ex);
    }
  }

  public void setNumber(PreparedStatement stmt, int column, Number value, boolean canBeNull, int length, int precision,
          ColumnName columnName) {
    // Checks nullability, then the integer-digit limit, and only then binds by runtime type.
    checkNull(value, canBeNull, columnName);
    checkNumberLength(value, length, precision, columnName);

    try {
      if (value == null) {
        stmt.setNull(column, Types.DECIMAL);
      } else if (value instanceof BigDecimal) {
        stmt.setBigDecimal(column, (BigDecimal) value);
      } else if (value instanceof Byte) {
        stmt.setByte(column, (Byte) value);
      } else if (value instanceof Short) {
        stmt.setShort(column, (Short) value);
      } else if (value instanceof Integer) {
        stmt.setInt(column, (Integer) value);
      } else if (value instanceof Long) {
        stmt.setLong(column, (Long) value);
      } else if (value instanceof Float) {
        stmt.setFloat(column, (Float) value);
      } else if (value instanceof Double) {
        stmt.setDouble(column, (Double) value);
      } else {
        // Other Number types such as BigInteger end here. This PersistencyException is not the
        // SQLException handled below, so it propagates unchanged.
        throw new PersistencyException("Could not write Number type " + value.getClass().getSimpleName());
      }
    }
    catch(SQLException ex) {
      throw generatePersistencyException(value, columnName, ex);
    }
  }

  private static void checkNumberLength(Number value, int length, int precision, ColumnName columnName) {
    if (value == null) {
      return;
    }

    // Integer digits allowed equal length minus precision. DecimalFormat("#") prints no fraction
    // and rounds half-even, and the leading minus sign is not counted. Example: length 5,
    // precision 2 allows 3 digits. -999.4 gives "999" and passes, 1234.5 gives "1234" and fails,
    // and 999.5 rounds to "1000" and fails.
    int leftSideLengthMax = length - precision;

    var formattedNumber = new DecimalFormat("#").format(value);
    int leftSideLengthCurrent = Strings.CS.removeStart(formattedNumber, "-").length();

    if (leftSideLengthCurrent > leftSideLengthMax) {
      throw new IllegalArgumentException("Value is to big for field '" + columnName + "'. Maximum allowed length of the integer part is <" + leftSideLengthMax + ">, but was <" + leftSideLengthCurrent + ">.");
    }
  }

  public Number getNumber(ResultSet result, String column, boolean canBeNull) throws SQLException {
    // Always reads as BigDecimal whatever the column's declared type; SQL NULL gives null.
    return result.getBigDecimal(column);
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.IPersistencyService#getSqlQuoter
   */
  @Override
  public ISqlQuoter getSqlQuoter() {
    // Created on first call from the database product and cached afterwards.
    if (sqlQuoter == null) {
      sqlQuoter = SqlQuoterFactory.getQuoter(getDatabaseProduct());
    }
    return sqlQuoter;
  }

  public boolean isNullValue(Object value) {
    // NullKey.KEY counts as null, so bindParameter skips it just like a real null.
    if (value == null || value == NullKey.KEY) {
      return true;
    }
    return false;
  }

  void unbindTransactionFromThread() {
    transactions.remove();
  }

  /**
   * @return doesSupportIndependentResultSetStreams
   */
  public boolean doesSupportIndependentResultSetStreams() {
    // The base class always answers true; subclasses may override this.
    return true;
  }

  /**
   * @return Name of the running database product
   */
  @MAttribute(description = "Name of the database product the system database is running on.")
  public String getDatabaseProductName() {
    return databaseProductName;
  }

  /**
   * @return Version of the running database product
   */
  @MAttribute(description = "Version of the database product the system databse is running on.")
  public String getDatabaseProductVersion() {
    return databaseProductVersion;
  }

  public boolean isCaseSensitive() {
    if (isCaseSensitive == null) {
      // Computed once per service and cached. The probe returns a row only when 'CaseSensitive'
      // equals 'casesensitive' under the database's comparison. No row means comparisons are
      // case-sensitive and gives true; a matching row gives false.
      isCaseSensitive = tx().executeAndGet(tx -> {
        try (Statement stmt = ((DatabaseTransaction) tx).getDbConnection().getConnection().createStatement();
                ResultSet result = stmt.executeQuery(checkCaseSensitiveStatement());) {
          return !result.next();
        }
        catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
      });
    }

    return isCaseSensitive;
  }

  protected String checkCaseSensitiveStatement() {
    // Uses a derived table with no FROM inside; products that cannot run this form must override
    // the statement.
    return "SELECT * FROM (SELECT 'CaseSensitive' AS testColumn) AS testTable WHERE testTable.testColumn = 'casesensitive'";
  }

  /**
   * hook method to add system meta information at creation time
   */
  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams) {
    // By default no extra creation properties are returned.
    return Map.of();
  }

  @Override
  public int getState() {
    return state;
  }

  /**
   * This clause is inserted after the FROM part of a select to lock for update.
   * 
   * @return lock for update clause
   */
  public String getSqlClauseToLockForUpdateAfterFrom() {
    // The base class adds nothing after FROM; products that lock through a table hint override
    // this.
    return "";
  }

  /**
   * This clause is appnend at the end for the SQL statement.
   * 
   * @return the lock for update clause
   */
  public String getSqlClauseToLockForUpdateAfterWhere() {
    // Appended after the WHERE part; it is the row lock clause used when a subclass does not
    // override it.
    return " FOR UPDATE";
  }

  /**
   * Locks object for update in database.
   * 
   * @param tx
   * @param persistentClass
   * @param key
   */
  public void lockObjectForUpdate(IPersistentTransaction tx, Class<?> persistentClass, Object key) {
    // default implementation does nothing
  }

  /**
   * @return connection
   * @see decoupledTransactionConnectionManager
   */
  public IDatabaseConnection getDatabaseConnectionForDecoupledTransaction() {
    // With the dummy manager this throws IllegalStateException, because the service was built
    // without decoupled-connection support.
    return decoupledTransactionConnectionManager.getConnection();
  }

  /**
   * Return database connection from getDatabaseConnectionForDecoupledTransaction()
   */
  void giveBackDecoupledDatabaseConnection() {
    // Must follow getDatabaseConnectionForDecoupledTransaction to release that connection.
    decoupledTransactionConnectionManager.givebackConnection();
  }

  /**
   * @see ch.veltavan.ivy.persistence.base.AbstractPersistencyService#execute(java.lang.String,
   *      ch.veltavan.ivy.persistence.base.IPreparedStatementExecutable)
   */
  @Override
  public <T> T execute(final String sql, final IPreparedStatementExecutable<T> executable) {
    // Runs in the thread's transaction through tx() and borrows a prepared statement from the
    // transaction's connection. It marks the connection as succeeded or failed. The statement is
    // always returned in finally. Only SQLException sets failure; other exceptions pass through
    // without hadSuccess being called.
    return tx().executeAndGet(transaction -> {
      IDatabaseConnection conn = ((DatabaseTransaction) transaction).getDbConnection();
      PreparedStatement stmt = conn.getPreparedStatement(sql);
      try {
        T result = executable.execute(stmt);
        conn.hadSuccess(true);
        return result;
      }
      catch(SQLException ex) {
        conn.hadSuccess(false);
        throw new PersistencyException(ex);
      }
      finally {
        conn.giveBackPreparedStatement(stmt);
      }
    });
  }

  public long getNextLongIdentifier(String tableName) {
    // tableName must have been registered through addIdentifier; otherwise no class is found and a
    // PersistencyException is raised before any transaction starts.
    API.checkParameterNotNull(tableName, "tableName");

    Class<?> identifierPrimaryKey = dbIdentifier.getPersistentObjectClass(tableName);
    if (identifierPrimaryKey == null) {
      throw new PersistencyException("No identifier registered for table " + tableName);
    }

    return tx().executeAndGet(tx -> {
      // Reads the identifier row for the registered class inside a transaction and returns its
      // long value.
      return dbIdentifier.read(tx, identifierPrimaryKey, false).getLongIdentifier();
    });
  }

  public long nextLongIdentifierAndReserve(String tableName, long reserve) {
    API.checkParameterNotNull(tableName, "tableName");

    Class<?> identifierPrimaryKey = dbIdentifier.getPersistentObjectClass(tableName);
    if (identifierPrimaryKey == null) {
      throw new PersistencyException("No identifier registered for table " + tableName);
    }
    // Writes a new Identifier built from the class and the reserve count through
    // dbIdentifier.write, and returns the long identifier of the written result.
    return tx().executeAndGet((tx) -> {
      Identifier identifier = new Identifier(identifierPrimaryKey, reserve);
      identifier = dbIdentifier.write(tx, identifier);
      return identifier.getLongIdentifier();
    });
  }

  public void setInitialIdentifier(Class<? extends IPersistentObject> persistentClass, long initialIdentifier) {
    API.checkParameterNotNull(persistentClass, "persistentClass");
    // Rejects a null class and checks initialIdentifier against a lower border of 0 before
    // delegating.
    API.checkParameterLowerBorder(initialIdentifier, "initialIdentifier", 0);

    dbIdentifier.setInitialIdentifier(persistentClass, initialIdentifier);
  }

  /**
   * Binds the value to the statement at the given position, unless it is a null value.
   * 
   * @return the next parameter position
   */
  protected int bindParameter(PreparedStatement stmt, int pos, Object value) throws SQLException {
    // Null and NullKey.KEY bind nothing and do not advance the position, so the caller's SQL must
    // not contain a placeholder for them. Example: pos 3 with "x" binds at 3 and returns 4, while
    // pos 3 with null returns 3. Boolean is written as 1 or 0 like setNativeBoolean.
    if (!isNullValue(value)) {
      if (value instanceof String) {
        stmt.setString(pos++, (String) value);
      } else if (value instanceof Boolean) {
        stmt.setInt(pos++, Boolean.TRUE.equals(value) ? 1 : 0);
      } else if (value instanceof Integer) {
        stmt.setInt(pos++, (Integer) value);
      } else if (value instanceof Long) {
        stmt.setLong(pos++, (Long) value);
      } else if (value instanceof Float) {
        stmt.setFloat(pos++, (Float) value);
      } else if (value instanceof Double) {
        stmt.setDouble(pos++, (Double) value);
      } else if (value instanceof Short) {
        stmt.setShort(pos++, (Short) value);
      } else if (value instanceof Byte) {
        stmt.setByte(pos++, (Byte) value);
      } else if (value instanceof BigDecimal) {
        stmt.setBigDecimal(pos++, (BigDecimal) value);
      } else if (value instanceof java.sql.Date) {
        // java.sql.Date, Time and Timestamp are tested before java.util.Date because they are its
        // subclasses and must keep their own JDBC setter.
        stmt.setDate(pos++, (java.sql.Date) value);
      } else if (value instanceof Time) {
        stmt.setTime(pos++, (Time) value);
      } else if (value instanceof Timestamp) {
        stmt.setTimestamp(pos++, (Timestamp) value);
      } else if (value instanceof Date) {
        stmt.setTimestamp(pos++, new Timestamp(((Date) value).getTime()));
      } else {
        // Any other type is left to the driver through setObject.
        stmt.setObject(pos++, value);
      }
    }

    return pos;
  }

  /**
   * Hook to adapt the filter for the database. By default the filter is returned unchanged.
   * 
   * @param filter
   * @param aliases
   * @return filter
   */
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases) {
    // Returns the filter unchanged unless a subclass overrides this.
    return filter;
  }

  private static void checkNull(Object value, boolean canBeNull, ColumnName columnName) {
    // Only a null in a non-nullable column is rejected; every setter that takes canBeNull calls
    // this before binding.
    if (value == null && !canBeNull) {
      throw new IllegalArgumentException("Cannot write <null> to field '" + columnName + "'. Null is not allowed.");
    }
  }

  private static PersistencyException generatePersistencyException(Object value, ColumnName columnName, SQLException ex) {
    // The value's toString goes into the message, so a long string appears in full.
    return new PersistencyException("Could not set field '" + columnName + "' to value <" + value + ">", ex);
  }
  private static PersistencyException generatePersistencyException(ColumnName columnName, SQLException ex) {
    return new PersistencyException("Could not set field '" + columnName + "'.", ex);
  }

  void registerTable(Table table) {
    // Keyed by the table's own name, the same key getTable looks up.
    tables.put(table.getName(), table);
  }

  void unregisterTable(Table table) {
    tables.remove(table.getName());
  }

  /**
   * Gets the table entry for the given name
   * 
   * @param tableName
   * @return table
   */
  public Optional<Table> getTable(String tableName) {
    return Optional.ofNullable(tables.get(tableName));
  }

  public Optional<TableColumn> getTableColumn(ColumnName columnName, List<PersistencyAtomToSql.Alias> aliases) {
    // Resolves a query alias to the real table, then looks up the column. It is empty when the
    // table is unknown or lacks the column.
    return getTable(getRealTableName(columnName, aliases))
            .flatMap(table -> table.getColumn(columnName));

  }
  private String getRealTableName(ColumnName column, List<PersistencyAtomToSql.Alias> aliases) {
    // The column's table part is treated as an alias when some alias has that name. Example: alias
    // T1 for table Orders turns T1.Name into Orders. Otherwise the column's own table name is
    // used; with several equal aliases findAny may pick any of them.
    return aliases.stream()
            .filter((alias) -> Objects.equals(alias.alias, column.getTableName()))
            .map((alias) -> alias.tableName)
            .findAny()
            .orElseGet(column::getTableName);
  }

  /**
   * Gets the table name convert from the query table name.
   * 
   * @param queryTableName
   * @return table name or <code>null</code> if the table name is the same.
   */
  public String getTableNameForQueryTableName(String queryTableName) {
    // Returns null when no table is registered under queryTableName, or when the registered name
    // equals it.
    String tableName = getTable(queryTableName).map(Table::getName).orElse(null);
    if (tableName == null || Objects.equals(queryTableName, tableName)) {
      return null;
    }

    return tableName;
  }

  /**
   * @return the database identifier
   */
  public String getDatabaseIdentifier() {
    // Finds the JDBC driver for the configuration and takes the DB_NAME property from the
    // configurator. get() throws when no driver matches.
    JdbcDriver jdbcDriver = JdbcDriver.forConnectionConfiguration(dbConnectionConfig).get();
    ConnectionConfigurator connectionConfig = jdbcDriver.getConnectionConfigurator();
    return connectionConfig.getDatabaseConnectionProperties(dbConnectionConfig).get(ConnectionProperty.DB_NAME);
  }

  private void setString(PreparedStatement stmt, int argument, Object key, ColumnName columnName) {
    try {
      // Keys of any type are written through toString.
      stmt.setString(argument, key.toString());
    }
    catch(SQLException ex) {
      throw generatePersistencyException(key, columnName, ex);
    }
  }

  private int key2Int(Object key) {
    // Non-Integer keys fail the cast, and a null key fails on unboxing.
    return (Integer) key;
  }

  private long key2Long(Object key) {
    return (Long) key;
  }

  void increaseErrors() {
    this.errors.increase();
  }

  public int getMaximumInExpression() {
    // Subclasses override this to report a concrete IN-list limit.
    return DatabasePersistencyService.UNLIMITED_IN_EXPRESSIONS;
  }

  OperationExecutionCounter getTransactionsExecutionCounter() {
    return transactionsCounter;
  }

  public IPagingStrategyFactory getPagingStrategyFactory() {
    // Each paging strategy is made through the OffsetLimitPagingStrategy constructor.
    return OffsetLimitPagingStrategy::new;
  }

  public IPreparedStatementCacheStrategy createPreparedStatementCacheStrategy() {
    // Each call returns a new strategy, so no cache state is shared between callers.
    return new DefaultCacheStrategy();
  }

  public ConnectionTestResult testConnection() {
    // Silences the PostgreSQL and MariaDB driver loggers during the attempt. Success returns the
    // version read by getVersionNumber, which leaves the pool closed.
    try (var jdbcPgLevel = new TemporarySetLogLevel(org.apache.log4j.Logger.getLogger("org.postgresql"), Level.OFF)) {
      try (var mariaDbLevel = new TemporarySetLogLevel(org.apache.log4j.Logger.getLogger("org.mariadb.jdbc.message.server.ErrorPacket"), Level.OFF)) {
        var versionNumber = getVersionNumber();
        return ConnectionTestResult.createConnected(versionNumber);
      }
    }
    catch (Exception connectionFailure) {
      // On failure the server itself is probed without a database. A reachable server without the
      // database gives CONNECTED_NO_DATABASE; a reachable server with it gives
      // CONNECTED_NO_TABLES.
      var dbConnectionConverter = new DatabaseConnectionConfigurationConverter(dbConnectionConfig);
      var serverConfig = dbConnectionConverter.toServer();
      try {
        var dbServer = DatabaseServer.createInstance(serverConfig);
        if (!dbServer.existsDatabase(dbConnectionConverter.toDatabaseName())) {
          return ConnectionTestResult.createFailed(ConnectionState.CONNECTED_NO_DATABASE, connectionFailure);
        }
        return ConnectionTestResult.createFailed(ConnectionState.CONNECTED_NO_TABLES, connectionFailure);
      }
      catch (Exception serverEx) {
        // When even the server probe fails, the state comes from the first connection error's
        // message.
        var errorMessage = ExceptionUtils.getMessage(connectionFailure);
        var failedConnectionState = calculateFailedConnectionState(errorMessage);
        return ConnectionTestResult.createFailed(failedConnectionState, connectionFailure);
      }
    }
  }

  private ConnectionState calculateFailedConnectionState(String errorMessage) {
    // A subclass hook may map the error message to a specific state. The default returns null,
    // which gives CONNECTION_FAILED.
    var failedState = getFailedConnectionState(errorMessage);
    if (failedState != null) {
      return failedState;
    }
    return ConnectionState.CONNECTION_FAILED;
  }

  protected ConnectionState getFailedConnectionState(String errorMessage) {
    return null;
  }

  public IPersistentTransaction currentTransaction() {
    // Returns this thread's transaction, or null when none was started on it.
    return transactions.get();
  }

  /**
   * Hook called with a new configuration before connecting; the base class ignores it.
   */
  public void updateConnectionConfigurationBeforeConnection(DatabaseConnectionConfiguration newConfig) {
    // noop by default - but can be used by specific classes
  }

  /**
   * Used when no decoupled connection is needed. It never keeps a connection, has none to hand
   * back, and refuses getConnection.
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
      throw new IllegalStateException("Decoupled transaction connnections are not supported in this configuration");
    }
  }
}
