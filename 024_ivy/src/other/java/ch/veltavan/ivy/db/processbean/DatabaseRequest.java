/*
 * Runs one configured SQL statement against a named external database on behalf of a process
 * request, and returns its rows and any generated insert id as a DatabaseRequestResult. perform()
 * checks the bean cache first, then resolves the database, expands the statement's script
 * expressions, optionally rewrites its ORDER BY from sortCriteria, executes it and reads a window
 * of rows starting after start and holding at most lotSize rows. The connection and
 * externalDatabase fields are shared with abort(), which another thread may call; both sides lock
 * on this. A successful result is written back to the cache.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.AnySqlStatement;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.InsertStatement;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.data.cache.restricted.BeanCache;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;
import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.log.Logger;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DatabaseRequest
{
  private static final String PERFORMANCE_DATABASE_RESPONSE_TIME = "performance.ch.veltavan.ivy.database.QueryResponseTime";
  
  /**
   * Context in which script expressions embedded in the SQL are evaluated when the statement is
   * filled.
   */
  private IIvyScriptContext statementContext;
  /**
   * Number of leading rows to skip before reading; 0 reads from the first row.
   */
  private int start;
  /**
   * Maximum number of rows copied into the recordset; zero or a negative value reads none.
   */
  private int lotSize;
  @SuppressWarnings("unused")
  private long totalRows = 0L;
  /**
   * Flat list of pairs (column, "ASC"/"DESC"). It is the same list object held by the config, so
   * the sort criteria appended here are also visible to the caller.
   */
  private List<String> sortCriteria;
  /**
   * Set while a statement runs and reset to null afterwards; guarded by this so abort() never
   * closes a connection that perform() is replacing.
   */
  private Connection connection;
  private Logger runtimeLog;
  /**
   * Volatile so readRecords sees an abort from another thread without taking the lock.
   */
  private volatile boolean aborted;
  /**
   * Holds the start timestamp in nanoseconds until execution ends, then the elapsed duration.
   */
  private long executionTime;
  private DatabaseRequestConfig config;
  private IExternalDatabase externalDatabase;

  public DatabaseRequest(DatabaseRequestConfig config)
  {
    this.config = config;
    statementContext = config.getStatmentContext();
    start = config.getStart();
    lotSize = config.getLotSize();
    sortCriteria = config.getSortCriteria();
    runtimeLog = config.getProcessRequest().getRuntimeLog(RuntimeLogCategory.DB);
  }
  
  /**
   * Marks the request as aborted and closes the physical connection, if one is open, so that a
   * running execute or fetch in perform() fails. Close errors are ignored because the request is
   * being discarded anyway.
   */
  public void abort()
  {
    synchronized (this)
    {
      aborted = true;
      if ((externalDatabase != null) && (connection != null)) {
        try
        {
          externalDatabase.closePhysicalConnection(connection);
        }
        catch (SQLException ignored) {}
      }
    }
  }
  
  /**
   * Returns a cached result when there is one, without opening a connection. A blank database name
   * yields EMPTY, as does an abort that arrives before a connection was taken. Exceptions are
   * rethrown, and an abort that broke the execution is reported as "Request was aborted". The
   * response-time measurement is always closed with the database name, or "<unknown>" if
   * resolution failed.
   */
  public DatabaseRequestResult perform() throws Exception
  {
    ITimeMeasurement measurement = TimeMeasurementFactory.createAndStartTimeMeasurement(PERFORMANCE_DATABASE_RESPONSE_TIME);
    String dbName = "<unknown>";
    
    try
    {
      String filledSql = null;
      SqlStatementWrapper originalSql = null;
      Long lastInsertedId = null;
      Recordset recordset = null;
      IProcessRequest request = config.getProcessRequest();
      BeanCache<DatabaseRequestResult> cache = new BeanCache<DatabaseRequestResult>(config.getCacheConfig(), config.getIvyScriptEngine(), statementContext, 
              request.getApplication(), request.getSession(), runtimeLog, DatabaseRequestResult.class);
      
      DatabaseRequestResult cachedRequestResult = cache.read();
      if (cachedRequestResult != null) {
          return cachedRequestResult;
      }
      
      IExternalDatabase database = getExternalDatabase();
      if (database == null) {
         return DatabaseRequestResult.EMPTY;
      }

      dbName = database.getConfiguration().getUserFriendlyName();
      Connection dbConnection;
      IDatabaseAdapter dbAdapter;
      // The aborted check and the publication of connection share one lock with abort(). After
      // this block, an abort closes this very connection.
      synchronized (this)
      {
        if (aborted) {
          return DatabaseRequestResult.EMPTY;
        }
        externalDatabase = database;
        connection = database.getConnection();
        dbAdapter = database.getDatabaseAdapterFor(connection);
        dbConnection = connection;
      }
      try
      {
        originalSql = config.getSqlStatement();
        filledSql = fillStatement(originalSql, dbAdapter);
        // An expansion that leaves only whitespace is treated as nothing to run.
        if (StringUtils.isBlank(filledSql)) {
          return DatabaseRequestResult.EMPTY;
        }
        
        Statement statement = createStatement(dbAdapter, dbConnection);
        
        try
        {
          runtimeLog.info("Execute database statement {0}", new Object[] { filledSql });
          
          executionTime = System.nanoTime();
          // Insert statements always try to read the last id; only the adapter decides whether the
          // driver is asked for generated keys.
          boolean evaluateLastInsertedId = originalSql instanceof InsertStatement;
          boolean shouldUseGeneratedKeys = evaluateLastInsertedId && dbAdapter.shouldUseReturnGeneratedKeysForInsertStatement();
          
          boolean isResultSet;
          if (shouldUseGeneratedKeys)
          {
            isResultSet = statement.execute(filledSql, 1); //Statement.RETURN_GENERATED_KEYS
          }
          else
          {
            isResultSet = statement.execute(filledSql);
          }
          executionTime = System.nanoTime() - executionTime;
          
          // Integer division truncates: an execution of 2,700,000 ns is logged as 2 ms.
          runtimeLog.info("Executed database statement successfully in {0} milli seconds", new Object[] { executionTime / 1000000L });
          if (evaluateLastInsertedId)
          {
            lastInsertedId = evaluateLastInsertedId(statement, ((InsertStatement)originalSql).getTableName(), dbAdapter);
          }
          // execute() returns false for updates and inserts; their result carries a null
          // recordset.
          if (isResultSet)
          {
            recordset = readData(statement, dbAdapter);
            
            logLargeRecordsetAlarm(recordset, originalSql);
          }
        }
        finally
        {
          try
          {
            statement.close();
          }
          catch (SQLException ignored) {}
        }   
      }
      catch (Exception ex)
      {
        // A failed statement may leave the connection unusable, so the physical connection is
        // discarded before the finally block closes the handle.
        database.closePhysicalConnection(dbConnection);
        String originalSqlStr = originalSql == null ? "?" : originalSql.toString().replace('\n', ' ');
        runtimeLog.error("Failed to execute database query.\n  Original Query: {0}\n  Expanded Query: {1}", ex, new Object[] { originalSqlStr, filledSql });
        if (aborted) {
          throw new SQLException("Request was aborted", ex);
        }
        throw ex;
      }
      finally
      {
        synchronized (this)
        {
          // The connection is closed on every path, including the early EMPTY return for a blank
          // statement.
          connection.close();
          connection = null;
        }
      }
      DatabaseRequestResult requestResult = new DatabaseRequestResult(recordset, lastInsertedId);
      // Only results that completed without exception reach the cache.
      cache.write(requestResult);
      return requestResult;
    }
    finally
    {
      measurement.addAdditionalInfo("DBName", dbName);
      measurement.stopAndClose();
    }
  }

  /**
   * Returns null only for a blank database name, which perform turns into EMPTY. An unknown
   * configuration or an unresolved database raises a RuntimeException instead.
   */
  private IExternalDatabase getExternalDatabase()
  {
    String databaseName = config.getExternalDatabaseName();
    if (StringUtils.isBlank(databaseName)) {
      return null;
    }
    IProcessRequest request = config.getProcessRequest();
    IApplication application = request.getApplication();
    IExternalDatabaseConfiguration externalDatabaseConfiguration = application.findExternalDatabaseConfiguration(databaseName, request.getSession());
    if (externalDatabaseConfiguration == null) {
      throw new RuntimeException(new StringBuilder().append("Database configuration ").append(databaseName).append(" does not exist").toString());
    }
    IExternalDatabaseApplicationContext applicationDbContext = (IExternalDatabaseApplicationContext)application.getAdapter(IExternalDatabaseApplicationContext.class);
    IExternalDatabase database = applicationDbContext.getExternalDatabase(externalDatabaseConfiguration);
    if (database == null) {
      throw new RuntimeException(new StringBuilder().append("Database ").append(databaseName).append(" is not configured").toString());
    }
    return database;
  }
  
  /**
   * Null until perform() has obtained a connection.
   */
  public IExternalDatabase getExternalDatabaseOrNull()
  {
    return externalDatabase;
  }

  /**
   * Positions the cursor so that rows start+1 onward are read. A scrollable set uses
   * absolute(start): for start 20, the cursor sits on row 20 and the first next() reaches row 21.
   * A forward-only set calls next() start times, using totalRows as the counter. The result set is
   * closed even if reading fails.
   */
  private Recordset readData(Statement statement, IDatabaseAdapter dbAdapter)
    throws SQLException
  {
    ResultSet resultSet = statement.getResultSet();
    Recordset recordset;
    try
    {
      ResultSetMetaData metaData = resultSet.getMetaData();

      recordset = createEmptyRecordset(metaData, dbAdapter);
      if (statement.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY)
      {
        if (start == 0) {
          resultSet.beforeFirst();
        } else if (start > 0) {
          resultSet.absolute(start);
        }
        readRecords(resultSet, recordset, lotSize, dbAdapter);
        if (isDbPage())
        {
          resultSet.last();
          totalRows = resultSet.getRow();
        }
      }
      else
      {
        while ((totalRows < start) && (resultSet.next())) {
          totalRows += 1L;
        }
        readRecords(resultSet, recordset, lotSize, dbAdapter);
        if (isDbPage()) {
          for (totalRows += recordset.size(); resultSet.next(); totalRows += 1L) {}
        }
      }
    }
    finally
    {
      try
      {
        resultSet.close();
      }
      catch (SQLException ignored) {}
    }
    return recordset;
  }

  /**
   * Only warns; the recordset is returned unchanged whatever its size.
   */
  private void logLargeRecordsetAlarm(Recordset recordset, SqlStatementWrapper sql)
  {
    if (recordset.size() > 3000) {
      runtimeLog.warn("The following query has read {0} records from the database into the process. The query was {1}", new Object[] { Integer.valueOf(recordset.size()), sql });
    }
  }

  /**
   * Column types are looked up once up front, not for every row. The abort flag is polled whenever
   * the remaining count is a multiple of 10: with records 25 it is checked at 20 and 10, so an
   * abort stops within about ten rows.
   */
  private void readRecords(ResultSet resultSet, Recordset recordset, int records, IDatabaseAdapter dbAdapter)
    throws SQLException
  {
    int columnCount = recordset.getKeys().size();
    ResultSetMetaData metaData = resultSet.getMetaData();
    ITypeInfo[] columnTypes = new ITypeInfo[columnCount];
    for (int pos = 1; pos <= columnCount; pos++) {
      columnTypes[(pos - 1)] = dbAdapter.getColumnType(metaData, pos);
    }
    while ((records > 0) && (resultSet.next()))
    {
      if ((records % 10 == 0) &&
        (aborted)) {
        throw new SQLException("Request was aborted (abort reading records from database)");
      }
      readRecord(dbAdapter, resultSet, recordset, columnTypes);
      records--;
    }
  }

  /**
   * Values are added in column order, so each row lines up with the keys built by
   * createEmptyRecordset.
   */
  private void readRecord(IDatabaseAdapter dbAdapter, ResultSet resultSet, Recordset recordset, ITypeInfo[] columnTypes)
    throws SQLException
  {
    ch.veltavan.ivy.scripting.objects.List<Object> values = ch.veltavan.ivy.scripting.objects.List.create(recordset.getKeys().size());
    for (int column = 1; column <= columnTypes.length; column++) {
      values.add(dbAdapter.readValue(resultSet, column, columnTypes[(column - 1)]));
    }
    recordset.add(values);
  }

  /**
   * Duplicate column labels are qualified with their table name. For example, columns id from
   * table a and id from table b become "a.id" and "b.id". Index j of columnNames matches metadata
   * column j+1, which is why j+1 is passed for the earlier column.
   */
  private Recordset createEmptyRecordset(ResultSetMetaData metaData, IDatabaseAdapter dbAdapter)
    throws SQLException
  {
    ch.veltavan.ivy.scripting.objects.List<String> columnNames = ch.veltavan.ivy.scripting.objects.List.create(String.class);
    for (int i = 0; i < metaData.getColumnCount(); i++)
    {
      String columnName = dbAdapter.getColumnName(metaData, i + 1);
      for (int j = 0; j < columnNames.size(); j++) {
        if (columnNames.get(j).equals(columnName))
        {
          columnNames.set(j, new StringBuilder().append(dbAdapter.getColumnTableName(metaData, j + 1)).append(".").append(columnName).toString());
          columnName = new StringBuilder().append(dbAdapter.getColumnTableName(metaData, i + 1)).append(".").append(columnName).toString();
        }
      }
      columnNames.add(columnName);
    }
    return new Recordset(columnNames);
  }

  /**
   * A failure is logged and yields null, so an insert whose id cannot be read still succeeds.
   */
  private Long evaluateLastInsertedId(Statement statement, String tableName, IDatabaseAdapter dbAdapter)
  {
    try
    {
      return dbAdapter.getLastInsertedId(tableName, statement);
    }
    catch (SQLException ex)
    {
      runtimeLog.error("Cannot evaluate last inserted id", ex);
    }
    return null;
  }

  /**
   * A scroll-insensitive, read-only statement is requested only when the adapter supports
   * scrolling and rows must be skipped. Otherwise the default forward-only statement is used, and
   * readData skips rows with next().
   */
  private Statement createStatement(IDatabaseAdapter dbAdapter, Connection dbConnection) throws SQLException
  {
    boolean resultsetIsScrollable = (!dbAdapter.isFetchForwardOnly()) && ((start > 0) || (isDbPage()));
    if (resultsetIsScrollable) {
      return dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }
    return dbConnection.createStatement();
  }

  /**
   * The quoter is null only for an AnySqlStatement whose script expressions are not to be quoted,
   * so their values are inserted as written. Line breaks are removed according to the adapter's
   * own quoter, even when quoting is off. Any Throwable is logged and wrapped in a checked
   * Exception.
   */
  private String fillStatement(SqlStatementWrapper sqlStatement, IDatabaseAdapter dbAdapter)
    throws Exception
  {
    try
    {
      ISqlQuoter sqlQuoter = (!(sqlStatement instanceof AnySqlStatement)) || (((AnySqlStatement)sqlStatement).getQuoteIvyScriptExpressions()) ? dbAdapter.getSqlQuoter() : null;
      String sql;
      if ((sqlStatement instanceof SelectQuery)) {
        sql = fillQueryStatement((SelectQuery)sqlStatement, sqlQuoter);
      } else {
        sql = fillNonQueryStatement(sqlStatement, dbAdapter, sqlQuoter);
      }
      if (!dbAdapter.getSqlQuoter().allowsLinebreaks()) {
        sql = sql.replace('\n', ' ');
      }
      return sql;
    }
    catch (Throwable ex)
    {
      runtimeLog.error("Cannot create sqlStatement", ex);
      throw new Exception("Cannot create sql statement", ex);
    }
  }

  /**
   * Only free-form statements get their ORDER BY rewritten as text; other non-query statements are
   * rendered unchanged.
   */
  private String fillNonQueryStatement(SqlStatementWrapper sqlStatement, IDatabaseAdapter dbAdapter, ISqlQuoter sqlQuoter)
  {
    String sql = sqlStatement.toSqlString(new EvaluatedAtomToSql(statementContext, config.getIvyScriptEngine(), sqlQuoter));
    if ((sqlStatement instanceof AnySqlStatement)) {
      if (sortCriteria.size() > 0) {
        sql = addOrderByToAnyStatement(sql, dbAdapter);
      } else if (isDbPage()) {
        getSortCriteriaFromSql(sql);
      }
    }
    return sql;
  }

  /**
   * With sort criteria, the ORDER BY is changed on the query structure before rendering. Otherwise
   * the rendered SQL is returned unchanged.
   */
  private String fillQueryStatement(SelectQuery queryStatement, ISqlQuoter sqlQuoter)
  {
    if (sortCriteria.size() > 0)
    {
      queryStatement = addOrderByToSelectQuery(queryStatement);
      return queryStatement.toSqlString(new EvaluatedAtomToSql(statementContext, config.getIvyScriptEngine(), sqlQuoter));
    }
    String sql = queryStatement.toSqlString(new EvaluatedAtomToSql(statementContext, config.getIvyScriptEngine(), sqlQuoter));
    if (isDbPage())
    {
      List<SelectQuery.OrderCriterion> orderMatrix = queryStatement.getOrderMatrix();
      if (!orderMatrix.isEmpty())
      {
        sortCriteria.add(orderMatrix.get(0).columnName.getName());
        sortCriteria.add(orderMatrix.get(0).isDesc ? "DESC" : "ASC");
      }
    }
    return sql;
  }

  /**
   * Pairs are walked from last to first and each one is put at the front, so the first pair leads.
   * For [a, ASC, b, DESC], b DESC is placed first, then a before it, giving a, b DESC. Removing
   * the column first stops it from being listed twice. The changes are made on the clone.
   */
  private SelectQuery addOrderByToSelectQuery(SelectQuery queryStatement)
  {
    SelectQuery sqlStatementX = queryStatement.clone();
    assert (sortCriteria.size() % 2 == 0) : "Should be even, but is odd";
    for (int i = sortCriteria.size() - 1; i >= 1; i -= 2)
    {
      String direction = sortCriteria.get(i).toString();
      String col = sortCriteria.get(i - 1).toString();
      ColumnName colName = new ColumnName(col);
      sqlStatementX.removeOrderBy(colName);
      if ("DESC".equalsIgnoreCase(direction)) {
        sqlStatementX.addOrderDescByFirst(colName);
      } else {
        sqlStatementX.addOrderByFirst(colName);
      }
    }
    return sqlStatementX;
  }

  /**
   * The greedy first group splits at the last ORDER BY. For sortCriteria [name, DESC] and "SELECT
   * * FROM t ORDER BY id, name", the result is the text up to and including ORDER BY, then the
   * quoted name with DESC, then ", id". The old "name" item is dropped because that column is
   * already used. Without an ORDER BY, a new clause is appended.
   */
  private String addOrderByToAnyStatement(String sqlString, IDatabaseAdapter dbAdapter)
  {
    Matcher matcher = ORDER_BY_PATTERN.matcher(sqlString);

    // Only a capacity estimate; the builder grows if it is too small.
    StringBuilder target = new StringBuilder(sqlString.length() + 10 + 20 * sortCriteria.size());

    boolean match = matcher.matches();
    if (match)
    {
      target.append(matcher.group(1));
      target.append(matcher.group(2));
      target.append(' ');
    }
    else
    {
      target.append(sqlString);
      target.append("\nORDER BY ");
    }
    HashSet<String> usedColumns = new HashSet<String>();
    // The loop stops at size-1, so an unpaired trailing entry is ignored.
    int s = sortCriteria.size() - 1;
    for (int i = 0; i < s; i += 2)
    {
      // Lower-casing makes the duplicate check case-insensitive for both the new and the existing
      // items.
      String column = sortCriteria.get(i).toString().toLowerCase();
      if (!usedColumns.contains(column))
      {
        usedColumns.add(column);
        target.append(i == 0 ? " " : ", ");
        dbAdapter.getSqlQuoter().quoteIdentifier(column, target);
        if ("DESC".equalsIgnoreCase(sortCriteria.get(i + 1).toString())) {
          target.append(" DESC");
        }
      }
    }
    if (match)
    {
      // Existing items are split on commas, so a comma inside a function call in the ORDER BY
      // splits that item in two.
      StringTokenizer st = new StringTokenizer(matcher.group(3), ",");
      while (st.hasMoreTokens())
      {
        String token = st.nextToken().trim();
        String column;
        if (token.toUpperCase().endsWith("DESC")) {
          column = token.substring(0, token.length() - 4).trim();
        } else {
          column = token;
        }
        // One surrounding quote is stripped only for the comparison; the original token is
        // appended unchanged.
        if ((column.startsWith("'")) || (column.startsWith("\""))) {
          column = column.substring(1);
        }
        if ((column.endsWith("'")) || (column.endsWith("\""))) {
          column = column.substring(0, column.length() - 1);
        }
        if (!usedColumns.contains(column.toLowerCase()))
        {
          target.append(", ");
          target.append(token);
        }
      }
    }
    return target.toString();
  }

  /**
   * Records just the first ORDER BY item as a (column, direction) pair. For ORDER BY "name" DESC,
   * id it appends name and DESC. A missing DESC suffix counts as ASC.
   */
  private void getSortCriteriaFromSql(String sql)
  {
    Matcher matcher = ORDER_BY_PATTERN.matcher(sql);

    boolean match = matcher.matches();
    if (match)
    {
      StringTokenizer st = new StringTokenizer(matcher.group(3), ",");
      if (st.hasMoreTokens())
      {
        String token = st.nextToken().trim();
        String column = null;
        String direction = null;
        if (token.toUpperCase().endsWith("DESC"))
        {
          column = token.substring(0, token.length() - 4).trim();
          direction = "DESC";
        }
        else
        {
          column = token;
          direction = "ASC";
        }
        if ((column.startsWith("'")) || (column.startsWith("\""))) {
          column = column.substring(1);
        }
        if ((column.endsWith("'")) || (column.endsWith("\""))) {
          column = column.substring(0, column.length() - 1);
        }
        sortCriteria.add(column);
        sortCriteria.add(direction);
      }
    }
  }

  private boolean isDbPage()
  {
    return false;
  }

  /**
   * CASE_INSENSITIVE matches "order by" in any case, and DOTALL lets the groups span line breaks
   * in multi-line SQL.
   */
  private static final Pattern ORDER_BY_PATTERN = Pattern.compile("(.*)(ORDER[ \t\n\r]+BY)(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
}
