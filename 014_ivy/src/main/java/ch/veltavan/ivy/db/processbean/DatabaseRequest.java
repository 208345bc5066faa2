/*
 * Runs one configured database step end to end. It checks the bean cache first, resolves the named
 * external database, builds the statement with AtomSqlFactory and expands it with SqlExpander. It
 * then executes it on a JDBC statement, reads rows through QueryResultReader and caches the
 * result. abort() can run on another thread: it shares connection, externalDatabase and
 * reader.aborted with perform(), and both touch them only while holding the lock on this.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.data.cache.restricted.BeanCache;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides functionality to perform different database requests.
 * It has an abort() facility, so that user initiated abortion can be implemented.
 */
public class DatabaseRequest
{
  private final DatabaseRequestConfig config;
  private final Logger runtimeLog;
  private final SqlExpander expander;
  private final QueryResultReader reader;
  /**
   * Assigned inside perform and cleared in its finally block. abort reads it under the same lock
   * to close an in-flight connection.
   */
  private Connection connection;
  private IExternalDatabase externalDatabase;

  public DatabaseRequest(DatabaseRequestConfig config)
  {
    this.config = config;
    runtimeLog = config.processRequest.getRuntimeLog(RuntimeLogCategory.DB);
    expander = new SqlExpander(config.statementContext, config.ivyScriptEngine);
    // The reader receives the start offset and lot size from the config and owns the aborted flag
    // that both threads check.
    reader = new QueryResultReader(config.sql, config.start, config.lotSize, runtimeLog);
  }

  /**
   * Aborts an in progress request.
   */
  public void abort()
  {
    // The aborted flag is set first. If perform has not yet taken a connection, it sees the flag
    // inside its own locked block and returns EMPTY without opening one.
    synchronized (this)
    {
      reader.aborted = true;
      if (externalDatabase != null && connection != null)
      {
	try
	{
	  // If closing the physical connection makes the running statement fail, perform's catch block
	  // sees the aborted flag and reports the request as aborted.
	  externalDatabase.closePhysicalConnection(connection);
	}
	catch (SQLException ex)
	{
	}
      }
    }
  }

  public DatabaseRequestResult perform() throws Exception
  {
    // A cache hit returns before any database is resolved or any connection is opened.
    BeanCache<DatabaseRequestResult> cache = getCache();
    DatabaseRequestResult cachedRequestResult = cache.read();
    if (cachedRequestResult != null)
    {
      return cachedRequestResult;	  
    }

    IExternalDatabase database = resolveExternalDatabase();
    // A null database comes only from a blank database name. An unknown name throws in
    // resolveExternalDatabase instead.
    if (database == null)
    {
      return DatabaseRequestResult.EMPTY;
    }
    
    // The factory is used with its default settings, so an invalid condition throws here, before
    // any connection is taken.
    var originalSql = new AtomSqlFactory().toDbStatement(config.sql);
    
    DatabaseAdapter dbAdapter;
    Connection dbConnection;
    String filledSql = null;
    // The abort check and the connection acquisition happen atomically with respect to abort. The
    // local copies are used afterwards without holding the lock.
    synchronized (this)
    {
      if (reader.aborted)
      {
	return DatabaseRequestResult.EMPTY;
      }
      externalDatabase = database;
      connection = database.getConnection();
      dbAdapter = database.getDatabaseAdapterFor(connection);
      dbConnection = connection;
    }

    // Execute the sql command and cache the result
    try
    {
      filledSql = fillStatement(originalSql, dbAdapter);
      // A blank expanded statement means there is nothing to run, so EMPTY is returned. The
      // finally block still closes the connection.
      if (StringUtils.isBlank(filledSql))
      {
        return DatabaseRequestResult.EMPTY;
      }

      try (Statement statement = createStatement(dbAdapter, dbConnection))
      {
	runtimeLog.info("Execute database statement {0}", filledSql);
	long executionTime = System.nanoTime();
        boolean isResultSet = execute(filledSql, statement);
        // The elapsed nanoseconds are divided by 1,000,000 for the log. For example, 2,500,000 ns
        // is logged as 2 milliseconds.
        executionTime = System.nanoTime() - executionTime;
	runtimeLog.info("Executed database statement successfully in {0} milli seconds", executionTime / 1000000L);
	
	final DatabaseRequestResult result = reader.read(filledSql, dbAdapter, statement, isResultSet);
	// Only results of a successful execution and read are written to the cache.
	cache.write(result);
	return result;
      }
    }
    catch (Exception ex)
    {
      // On any failure the physical connection is closed before the error is logged and rethrown.
      database.closePhysicalConnection(dbConnection);
      
      // Newlines are flattened so the original query fits on one log line. filledSql is still null
      // when expansion itself failed.
      var originalSqlStr = originalSql == null ? "?" : originalSql.toString().replace('\n',' ');
      runtimeLog.error("Failed to execute database query.\n  Original Query: {0}\n  Expanded Query: {1}",
              ex, originalSqlStr, filledSql);
     
      // When the failure follows an abort, the cause is wrapped in an SQLException saying so.
      // Otherwise the original exception is rethrown unchanged.
      if (reader.aborted)
      {
	throw new SQLException("Request was aborted", ex);
      }
      throw ex;
    }
    finally
    {
      // Runs on every path after a connection was taken, including the early EMPTY return.
      // Clearing the field stops a later abort from closing this connection again.
      synchronized (this)
      {
	connection.close();
	connection = null;
      }
    }
  }

  private BeanCache<DatabaseRequestResult> getCache()
  {
    IProcessRequest request = config.processRequest;
    return new BeanCache<>(config.cacheConfig, config.ivyScriptEngine, config.statementContext,
            request.getApplication(), request.getSession(), runtimeLog, DatabaseRequestResult.class);
  }

  private IExternalDatabase resolveExternalDatabase()
  {
    String databaseName = config.externalDatabaseName;
    if (StringUtils.isBlank(databaseName))
    {
      return null;
    }

    IProcessRequest request = config.processRequest;
    IApplication app = request.getApplication();

    IExternalDatabaseApplicationContext context = IExternalDatabaseManager.instance().getExternalDatabaseApplicationContext(app);
    IExternalDatabase database = context.getExternalDatabase(databaseName);
    if (database == null)
    {
      throw new RuntimeException("Database " + databaseName + " is not configured");
    }
    return database;
  }

  public Optional<IExternalDatabase> getExternalDatabase()
  {
    return Optional.ofNullable(externalDatabase);
  }

	private Statement createStatement(DatabaseAdapter dbAdapter, Connection dbConnection)
			throws SQLException {
		// A start above 0 means leading rows must be skipped. A scroll-insensitive, read-only
		// cursor is requested only when the adapter does not restrict fetching to forward-only;
		// otherwise a default statement is used.
		if (!dbAdapter.fetchForwardOnly() && config.start > 0) {
			return dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} else {
			return dbConnection.createStatement();
		}
	}

  /**
   * Any expansion failure is logged and then rethrown as a checked Exception that wraps the cause.
   */
  private String fillStatement(SqlStatementWrapper sqlStatement, DatabaseAdapter dbAdapter) throws Exception
  {
    try
    {
      return expander.fillStatement(sqlStatement, dbAdapter);
    }
    catch (Exception ex)
    {
      runtimeLog.error("Cannot create sqlStatement", ex);
      throw new Exception("Cannot create sql statement", ex);
    }
  }

  /**
   * Returns JDBC's flag, which is true when the first result is a ResultSet.
   */
  private boolean execute(String filledSql, Statement statement) throws SQLException
  {
    // For WRITE, which AtomSqlFactory builds as an insert, the driver is asked to keep the
    // generated keys available on the statement.
    if (config.sql.getKind() == QueryKind.WRITE)
    {
      return statement.execute(filledSql, Statement.RETURN_GENERATED_KEYS);
    }
    return statement.execute(filledSql);
  }

}
