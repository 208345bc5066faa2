/*
 * Maps one database table to persistent objects of type T, covering create, read, update and
 * delete, long-field streams, association rows and queries. Most operations build SQL through
 * CrudSqlBuilder, RelatedSqlBuilder or QuerySqlBuilder, borrow a prepared statement from the
 * transaction, bind keys or parameter values, run it, and give the statement back in a finally
 * block. Reads go through QueryExecutor, which binds values, executes the statement and passes the
 * ResultSet to a ResultHandler that turns rows into objects, records, keys or counts. Subclasses
 * supply the row-to-object and object-to-statement mapping through abstract hooks. start registers
 * the table with the database, and stop unregisters it.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.db.optimize.QueryOptimizer;
import ch.veltavan.ivy.persistence.db.sql.CrudSqlBuilder;
import ch.veltavan.ivy.persistence.db.sql.IBuiltSqlQuery;
import ch.veltavan.ivy.persistence.db.sql.QuerySqlBuilder;
import ch.veltavan.ivy.persistence.db.sql.RelatedSqlBuilder;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.persistence.restricted.query.ResultColumnDefinition;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class DatabaseTableClassPersistencyService<T extends IPersistentObject>
        extends DatabaseClassPersistencyService<T>
{
  private static final Logger LOGGER = Logger.getPackageLogger(DatabaseTableClassPersistencyService.class);

  /**
   * Table metadata (columns, key type, parent and locking columns) that the SQL builders and the
   * key checks here read.
   */
  private final Table table;
  private final CrudSqlBuilder crudSqlBuilder;
  private final RelatedSqlBuilder relatedSqlBuilder;
  /**
   * All query, group and count calls are delegated to this inner object.
   */
  private final PersistencyQueryImpl queryImpl;

  public DatabaseTableClassPersistencyService(DatabasePersistencyService database,
          Class<T> persistentClass,
          Table table)
  {
    super(database, persistentClass);
    // PersistencyQueryImpl reads the table only when a query runs, through createSqlBuilder, so
    // creating it before this.table is assigned does no harm.
    queryImpl = new PersistencyQueryImpl(database.getDatabaseProduct());
    this.table = table;
    crudSqlBuilder = new CrudSqlBuilder(table, database);
    relatedSqlBuilder = new RelatedSqlBuilder(table, database);

    // Only numeric keys get an identifier registered under the table and primary key column names;
    // start repeats the same condition before calling startIdentifier.
    if (table.getKeyType().isNumber())
    {
      registerIdentifier(table.getName(), table.getPrimaryKeyColumn().getName().getName());
    }
  }

  /**
   * Older form: the table is given by its names. Columns keep the given order (primary key first,
   * parent key second); the long binary and long character columns are also named in the columns.
   */
  public DatabaseTableClassPersistencyService(DatabasePersistencyService database,
          Class<T> persistentClass, String prefixTableName, String tableName, String queryTableName,
          ch.veltavan.ivy.persistence.KeyType keyType, String primaryKeyColumnName,
          String parentForeignKeyColumnName, String[] columnNames, String[] longBinaryColumnNames,
          String[] longCharacterColumnNames, String[] blobColumnNames, String sequenceName, String tablespace)
  {
    // The public KeyType is converted to the metadata KeyType by constant name, so valueOf throws
    // IllegalArgumentException if a name has no match.
    this(database, persistentClass, toTable(tableName, KeyType.valueOf(keyType.name()), primaryKeyColumnName,
            parentForeignKeyColumnName, columnNames, longBinaryColumnNames, longCharacterColumnNames));
  }

  /**
   * Each listed column becomes a TableColumn, tested in this order: primary key, parent key, long
   * binary, long character, else VARCHAR. A name matching two roles takes the first one. For
   * example, columns {"ID","PARENT","DATA"} with primary key "ID", parent "PARENT" and long binary
   * {"DATA"} give BIGINT PRIMARY_KEY (numeric key type), BIGINT PARENT_KEY and BLOB LARGE_OBJECT.
   * Names are compared exactly, and a key column missing from columnNames is never added.
   */
  private static Table toTable(String tableName, KeyType keyType, String primaryKeyColumnName,
          String parentForeignKeyColumnName, String[] columnNames, String[] longBinaryColumnNames,
          String[] longCharacterColumnNames)
  {
    List<TableColumn> columns = new ArrayList<>();
    for (String columnName : columnNames)
    {
      ColumnName name = new ColumnName(tableName, columnName);
      if (columnName.equals(primaryKeyColumnName))
      {
        columns.add(new TableColumn(name, keyType.isNumber() ? TableColumn.Type.BIGINT : TableColumn.Type.VARCHAR,
                TableColumn.Option.PRIMARY_KEY));
      }
      else if (columnName.equals(parentForeignKeyColumnName))
      {
        columns.add(new TableColumn(name, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY));
      }
      else if (ArrayUtils.contains(longBinaryColumnNames, columnName))
      {
        columns.add(new TableColumn(name, TableColumn.Type.BLOB, TableColumn.Option.LARGE_OBJECT));
      }
      else if (ArrayUtils.contains(longCharacterColumnNames, columnName))
      {
        columns.add(new TableColumn(name, TableColumn.Type.CLOB, TableColumn.Option.LARGE_OBJECT));
      }
      else
      {
        columns.add(new TableColumn(name, TableColumn.Type.VARCHAR));
      }
    }
    return new Table(tableName, keyType, columns);
  }

  @Override
  public void start()
  {
    // The base service starts first, then the identifier for numeric keys, and only then is the
    // table registered.
    super.start();
    if (table.getKeyType().isNumber())
    {
      startIdentifier();
    }
    database.registerTable(table);
  }

  @Override
  public void stop()
  {
    // Unregisters the same Table instance that start registered.
    database.unregisterTable(table);
  }

  /**
   * QueryExecutor has no fields, so this one instance serves every plain read. The stateful scroll
   * executors that extend it are created per call instead.
   */
  private final QueryExecutor QUERY_EXECUTOR = new QueryExecutor();

  private class QueryExecutor
  {
    /**
     * For statements whose values were already bound with database.setKey before the call.
     */
    private <R> R executeStatement(IPersistentTransaction tx, PreparedStatement stmt,
            ResultHandler<R> resultHandler, String sql)
    {
      return executeStatement(tx, stmt, null, resultHandler, sql);
    }

    /**
     * Binds the values in list order from index 1 and runs the query. The handler reads the
     * ResultSet inside try-with-resources, so the result set is closed before the finally block
     * gives the statement back, on success and on failure alike.
     */
    protected <R> R executeStatement(IPersistentTransaction tx, PreparedStatement stmt,
            List<Object> parameterValues, ResultHandler<R> resultHandler, String sql)
    {
      try
      {
        int count = parameterValues != null ? parameterValues.size() : 0;
        if (count > 0)
        {
          // Starting index is 1
          int pos = 1;
          for (Object parameterValue : parameterValues)
          {
            // bindParameter returns the next free position, so it decides how far each value moves
            // the index.
            pos = database.bindParameter(stmt, pos, parameterValue);
          }
        }

        // SQL Server limits a request to 2100 parameters. Above that, the text of stmt.toString()
        // runs through a plain Statement on the transaction's connection, which requires tx to be
        // a DatabaseTransaction or the cast throws ClassCastException.
        if (database.getDatabaseProduct() == WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER &&
                count > 2100)
        {
          try (Statement statement = ((DatabaseTransaction)tx).getDbConnection().getConnection().createStatement();
                  ResultSet result = statement.executeQuery(stmt.toString()))
          {
            return resultHandler.handle(result);
          }
        }

        try (ResultSet result = stmt.executeQuery())
        {
          return resultHandler.handle(result);
        }
      }
      catch (SQLException ex)
      {
        // The SQL text is added to the message so that the failing statement can be identified.
        throw new PersistencyException("Could not execute sql " + sql, ex);
      }
      finally
      {
        giveBackPreparedStatement(tx, stmt);
      }
    }
  }

  @Override
  public Long getNextKey(IPersistentTransaction tx)
  {
    // Reads the identifier record kept for this persistent class and returns its long value.
    Identifier identifier = getIdentifierPersistencyService().read(tx, getPersistentClass(), false);
    return identifier.getLongIdentifier();
  }

  @Override
  public void create(IPersistentTransaction tx, T data)
  {
    // Declared outside the try so that the finally block can give back the statement even when
    // getPreparedStatement or binding fails; a null statement is passed in that case.
    PreparedStatement stmt = null;
    try
    {
      stmt = getPreparedStatement(tx, crudSqlBuilder.insert());
      writeDataToInsertStatement(tx, data, stmt);
      LOGGER.debug("CREATE STMT: {0}", stmt);
      int insertedRows = executeUpdateOrAddBatch(tx, stmt);
      // In direct mode exactly one row must be inserted. In batch mode executeUpdateOrAddBatch
      // returns 1, so this check cannot fail there.
      if (insertedRows != 1)
      {
        throw new PersistencyException("Couldn't insert " + data.getClass().getSimpleName() + " object to db");
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  /**
   * In direct mode, return the executed update count. In batch mode, return
   * always 1, because the update count is not yet known.
   */
  private int executeUpdateOrAddBatch(IPersistentTransaction tx, PreparedStatement stmt) throws SQLException
  {
    if (tx.isDirectMode())
    {
      return stmt.executeUpdate();
    }

    stmt.addBatch();

    // In batch mode return always 1, because the result is not yet known.
    return 1;
  }

  @Override
  public List<T> readAll(IPersistentTransaction tx, Object parentKey)
  {
    // A null filter builds SQL with at most the parent key placeholder, which is bound below only
    // when a real parent key is given.
    String sql = crudSqlBuilder.selectAll(parentKey, null);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    // NullKey.KEY is treated like null, the same rule getFilterValues uses, so the parameter count
    // matches the SQL that selectAll builds.
    boolean selectAllParent = parentKey != null && parentKey != NullKey.KEY;
    if (selectAllParent)
    {
      // The key type is taken from the parent key value itself. A table without a parent key
      // column throws IllegalArgumentException here.
      database.setKey(stmt, 1, KeyType.getKeyTypeFor(parentKey), parentKey,
              table.getParentForeignKeyColumn().orElseThrow(() -> new IllegalArgumentException(
                      "Table " + table.getName() + " does not have a parent key but you specified a parent key of " + parentKey)));
    }
    LOGGER.debug("READ STMT: {0}", stmt);
    return QUERY_EXECUTOR.executeStatement(tx, stmt, new MultipleResultsHandler(tx), sql);
  }

  @Override
  public List<T> readAll(final IPersistentTransaction tx, Object parentKey, FieldValuePair[] filter)
  {
    // Parameter order is the parent key first, if any, then the filter values in array order, and
    // it must match the placeholders that selectAll produces.
    API.checkParameterNotNull(filter, "filter");

    String sql = crudSqlBuilder.selectAll(parentKey, filter);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    LOGGER.debug("READ STMT: {0}", stmt);
    return QUERY_EXECUTOR.executeStatement(tx, stmt, getFilterValues(parentKey, filter), new MultipleResultsHandler(tx), sql);
  }

  @Override
  public T read(final IPersistentTransaction tx, Object key, boolean lockForUpdate)
  {
    // A null key or a key of the wrong type returns null without a query. Write methods throw for
    // a wrong key type instead.
    if (key == null)
    {
      return null;
    }
    if (wrongKeyType(key))
    {
      return null;
    }
    String sql = crudSqlBuilder.select(key, lockForUpdate);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    LOGGER.debug("READ STMT: {0}", stmt);
    if (lockForUpdate)
    {
      // The lock is taken before the select runs, so the row is read under it.
      lockObjectForUpdate(tx, key);
    }

    // The key is bound through bindParameter as the only list value, not through setKey.
    return QUERY_EXECUTOR.executeStatement(tx, stmt, Arrays.asList(key), new SingleResultHandler(tx), sql);
  }

  @Override
  public T read(final IPersistentTransaction tx, Object parentKey, FieldValuePair[] uniqueFilter)
  {
    API.checkParameterNotNull(uniqueFilter, "uniqueFilter");
    // The parent key is validated against the table before any SQL is built.
    table.checkParentKey(parentKey);
    String sql = crudSqlBuilder.selectAll(parentKey, uniqueFilter);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    LOGGER.debug("READ STMT: {0}", stmt);
    // SingleResultHandler returns the first matching row, ignores any further ones and returns
    // null when none match.
    return QUERY_EXECUTOR.executeStatement(tx, stmt, getFilterValues(parentKey, uniqueFilter), new SingleResultHandler(tx), sql);
  }

  /**
   * Builds the bound values: the parent key unless it is null or NullKey.KEY, then each filter
   * value. With parent 7 and filters (a=1, b=2) the list is [7, 1, 2].
   */
  private static List<Object> getFilterValues(Object parentKey, FieldValuePair[] filters)
  {
    List<Object> values = new ArrayList<>();
    if (parentKey != null && parentKey != NullKey.KEY)
    {
      values.add(parentKey);
    }
    for (FieldValuePair filter : filters)
    {
      values.add(filter.getValue());
    }
    return values;
  }

  @Override
  public T write(IPersistentTransaction tx, T data)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = getPreparedStatement(tx, crudSqlBuilder.update());
      writeDataToUpdateStatement(tx, data, stmt);
      LOGGER.debug("WRITE STMT: {0}", stmt);
      int updatedRows = executeUpdateOrAddBatch(tx, stmt);
      // In batch mode the count is always 1, so this throws only in direct mode when zero or
      // several rows changed.
      if (updatedRows != 1)
      {
        LOGGER.debug("updatedRows != 1 ({0})", updatedRows);
        throw new PersistencyException("Could not update " + data.getClass().getSimpleName());
      }

      // Without an optimistic locking column the given object is returned as is. Otherwise the row
      // is read again by key and that new object is returned instead of data.
      if (table.getOptimisticLockingColumn() == null)
      {
        return data;
      }
      return read(tx, data.getKey(), false);
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  @Override
  public T writeIfUpToDate(IPersistentTransaction tx, T data)
  {
    PreparedStatement stmt = null;
    try
    {
      // The statement is run with executeUpdate even when the transaction is in batch mode,
      // because the row count decides the result.
      stmt = getPreparedStatement(tx, crudSqlBuilder.updateWithOptimisticLock());
      writeDataToUpdateStatement(tx, data, stmt);
      // The update values are bound first, then the optimistic locking values, matching the
      // placeholder order of updateWithOptimisticLock.
      writeDataToOptimisticUpdateStatement(data, stmt);

      LOGGER.debug("WRITE STMT: {0}", stmt);
      int updatedRows = stmt.executeUpdate();
      // Zero rows means the lock condition did not match, and the caller gets null. One row is
      // read back; more rows throw IllegalStateException.
      if (updatedRows == 0)
      {
        return null;
      }
      if (updatedRows == 1)
      {
        return read(tx, data.getKey(), false);
      }
      throw new IllegalStateException("Unexpected number of rows updated, expected 0 or 1 but updated " + updatedRows + " rows.");
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  /**
   * The default throws, so writeIfUpToDate works only in subclasses that override this to bind the
   * locking value.
   */
  protected void writeDataToOptimisticUpdateStatement(T data, PreparedStatement stmt)
  {
    throw new UnsupportedOperationException("Missing Hint FieldForOptimisticLocking");
  }

  @Override
  public void delete(IPersistentTransaction tx, Object key)
  {
    // A key of the wrong type makes delete do nothing, and the row count is not checked, so a
    // missing row is no error either.
    if (wrongKeyType(key))
    {
      return;
    }
    PreparedStatement stmt = null;
    try
    {
      stmt = getPreparedStatement(tx, crudSqlBuilder.delete());
      database.setKey(stmt, 1, table.getKeyType(), key, table.getPrimaryKeyColumn());
      LOGGER.debug("DELETE STMT: {0}", stmt);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  @Override
  public Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName)
  {
    // Works only for columns the table marks as long character; any other field name throws.
    if (!table.hasLongCharacterColumn(fieldName))
    {
      throw new PersistencyException("This persistency function is not implemented");
    }

    if (wrongKeyType(key))
    {
      return null;
    }

    PreparedStatement stmt = null;
    ResultSet result = null;
    // Starts as true so that every exit before the decision below, such as an exception or no row,
    // closes the result set in the finally block.
    boolean independentResultSetStream = true;
    try
    {
      String sql = crudSqlBuilder.selectColumn(fieldName);

      stmt = getPreparedStatement(tx, sql);
      database.setKey(stmt, 1, table.getKeyType(), key, table.getPrimaryKeyColumn());
      LOGGER.debug("READ STMT: {0}", stmt);

      result = stmt.executeQuery();

      if (!result.next())
      {
        return null;
      }

      // When the database reports independent streams, the reader is returned and the result set
      // is closed in finally right after. Otherwise the result set stays open and is passed to
      // ResultSetCharacterStream.
      independentResultSetStream = database.doesSupportIndependentResultSetStreams();
      if (independentResultSetStream)
      {
        return result.getCharacterStream(1);
      }
      else
      {
        return new ResultSetCharacterStream(result, 1);
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      // The nested try gives back the statement even if closing the result set throws.
      try
      {
        if (independentResultSetStream)
        {
          close(result);
        }
      }
      finally
      {
        giveBackPreparedStatement(tx, stmt);
      }
    }
  }

  @Override
  public InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName)
  {
    // Same flow as readLongCharacterField, for columns marked as long binary.
    if (!table.hasLongBinaryColumn(fieldName))
    {
      throw new PersistencyException("This persistency function is not implemented");
    }

    if (wrongKeyType(key))
    {
      return null;
    }

    PreparedStatement stmt = null;
    ResultSet result = null;
    boolean independentResultSetStream = true;
    try
    {
      String sql = crudSqlBuilder.selectColumn(fieldName);

      stmt = getPreparedStatement(tx, sql);
      database.setKey(stmt, 1, table.getKeyType(), key, table.getPrimaryKeyColumn());
      LOGGER.debug("READ STMT: {0}", stmt);

      result = stmt.executeQuery();

      if (!result.next())
      {
        return null;
      }

      // Independent streams: the result set is closed in finally after returning the stream.
      // Otherwise it stays open inside ResultSetBinaryStream.
      independentResultSetStream = database.doesSupportIndependentResultSetStreams();
      if (independentResultSetStream)
      {
        return result.getBinaryStream(1);
      }
      else
      {
        return new ResultSetBinaryStream(result, 1);
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      try
      {
        if (independentResultSetStream)
        {
          close(result);
        }
      }
      finally
      {
        giveBackPreparedStatement(tx, stmt);
      }
    }
  }

  /**
   * A null result set is ignored; a close failure is rethrown as PersistencyException.
   */
  private static void close(ResultSet result)
  {
    if (result != null)
    {
      try
      {
        result.close();
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
    }
  }

  @Override
  public void writeLongCharacterField(IPersistentTransaction tx, Object key, String fieldName, Reader characterStream, int maxCharactersToWrite)
  {
    if (!table.hasLongCharacterColumn(fieldName))
    {
      throw new PersistencyException("This persistency function is not implemented");
    }

    // Unlike the read methods, a key of the wrong type throws here.
    checkKeyType(key);
    PreparedStatement stmt = null;

    try
    {
      stmt = getPreparedStatement(tx, crudSqlBuilder.updateColumn(fieldName));
      // The key goes to index 2 because the value placeholder comes first in the SQL that
      // updateColumn builds.
      database.setKey(stmt, 2, table.getKeyType(), key, table.getPrimaryKeyColumn());

      // A null reader stores SQL NULL; otherwise at most maxCharactersToWrite characters are
      // passed to the driver as the stream length.
      if (characterStream == null)
      {
        stmt.setNull(1, Types.CLOB);
      }
      else
      {
        stmt.setCharacterStream(1, characterStream, maxCharactersToWrite);
      }

      LOGGER.debug("WRITE STMT: {0}", stmt);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  @Override
  public void writeLongBinaryField(IPersistentTransaction tx, Object key, String fieldName, InputStream binaryStream, int maxBytesToWrite)
  {
    if (!table.hasLongBinaryColumn(fieldName))
    {
      throw new PersistencyException("This persistency function is not implemented");
    }

    // Same binding as writeLongCharacterField: value at index 1, key at index 2, SQL NULL for a
    // null stream.
    checkKeyType(key);
    PreparedStatement stmt = null;

    try
    {
      stmt = getPreparedStatement(tx, crudSqlBuilder.updateColumn(fieldName));
      database.setKey(stmt, 2, table.getKeyType(), key, table.getPrimaryKeyColumn());

      if (binaryStream == null)
      {
        stmt.setNull(1, Types.BLOB);
      }
      else
      {
        stmt.setBinaryStream(1, binaryStream, maxBytesToWrite);
      }

      LOGGER.debug("WRITE STMT: {0}", stmt);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  @Override
  public List<T> readRelated(final IPersistentTransaction tx, Association association, Object foreignKey)
  {
    API.checkParameterNotNull(foreignKey, "foreignKey");
    // Selects the objects of this table that the association's relation table links to foreignKey.
    // The foreign key is bound with the association's type and column.
    String sql = relatedSqlBuilder.selectAll(association);
    LOGGER.debug(sql);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    database.setKey(stmt, 1, association.foreignKeyType(), foreignKey, association.getRelationTableForeignKey());
    return QUERY_EXECUTOR.executeStatement(tx, stmt, new MultipleResultsHandler(tx), sql);
  }

  @Override
  public List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    API.checkParameterNotNull(foreignKey, "foreignKey");
    String sql = relatedSqlBuilder.selectKeys(association);
    LOGGER.debug(sql);
    PreparedStatement stmt = getPreparedStatement(tx, sql);
    database.setKey(stmt, 1, association.foreignKeyType(), foreignKey, association.getRelationTableForeignKey());

    // Each row's relation table key column is read with this table's key type. The list is empty
    // when nothing is linked.
    return QUERY_EXECUTOR.executeStatement(tx, stmt, result ->
    {
      ArrayList<Object> keys = new ArrayList<>();
      while (result.next())
      {
        keys.add(database.getKey(result, association.getRelationTableKey().getName(), table.getKeyType()));
      }
      return keys;
    }, sql);
  }

  @Override
  public void removeRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    API.checkParameterNotNull(association, "association");
    API.checkParameterNotNull(key, "key");
    API.checkParameterNotNull(foreignKey, "foreignKey");

    checkKeyType(key);
    PreparedStatement stmt = null;
    try
    {
      String sql = relatedSqlBuilder.delete(association);
      LOGGER.debug(sql);
      stmt = getPreparedStatement(tx, sql);
      // The delete binds the key at 1 and the foreign key at 2, the reverse of the order
      // addRelated uses for the insert.
      database.setKey(stmt, 1, table.getKeyType(), key, association.getRelationTableKey());
      database.setKey(stmt, 2, association.foreignKeyType(), foreignKey, association.getRelationTableForeignKey());
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  @Override
  public void addRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    API.checkParameterNotNull(association, "association");
    API.checkParameterNotNull(key, "key");
    API.checkParameterNotNull(foreignKey, "foreignKey");

    checkKeyType(key);
    PreparedStatement stmt = null;
    try
    {
      String sql = relatedSqlBuilder.insert(association);
      LOGGER.debug(sql);
      stmt = getPreparedStatement(tx, sql);
      // The insert binds the foreign key first and the key second, matching the placeholder order
      // of relatedSqlBuilder.insert.
      database.setKey(stmt, 1, association.foreignKeyType(), foreignKey, association.getRelationTableForeignKey());
      database.setKey(stmt, 2, table.getKeyType(), key, association.getRelationTableKey());
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      giveBackPreparedStatement(tx, stmt);
    }
  }

  /**
   * The table calls these hooks; a mapping that reads or writes through the transaction overrides them.
   */
  protected T createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws SQLException
  {
    // The default ignores the transaction and calls the mapping that reads only the current row.
    return createObjectFromResultSet(result);
  }

  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, T data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(data, stmt);
  }

  protected void writeDataToInsertStatement(IPersistentTransaction transaction, T data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(data, stmt);
  }

  /**
   * Builds one object from the row the result set points at; the caller moves the cursor.
   */
  protected abstract T createObjectFromResultSet(ResultSet result) throws SQLException;

  protected abstract void writeDataToUpdateStatement(T data, PreparedStatement stmt);

  protected abstract void writeDataToInsertStatement(T data, PreparedStatement stmt);

  /**
   * Wraps the page in a QueryResult whose total is allCount when requested and -1 otherwise.
   */
  private abstract class ScrollQueryExecutor<E>
          extends AbstractScrollExecutor<QueryResult<E>, E>
  {
    ScrollQueryExecutor(int startIndex, int count, boolean returnAllCount)
    {
      super(startIndex, count, returnAllCount);
    }

    @Override
    protected QueryResult<E> createResultObject(List<E> items)
    {
      return new QueryResult<>(startIndex, returnAllCount ? allCount : -1, items);
    }

    @Override
    protected List<E> createEmptyResultObject()
    {
      return new ArrayList<>();
    }
  }

  /**
   * Acts as both the executor and the ResultHandler of its own statement. Because count and
   * allCount change while it runs, each query needs a new instance.
   */
  private abstract class AbstractScrollExecutor<A, E> extends QueryExecutor
          implements ResultHandler<List<E>>
  {
    protected int startIndex;
    protected int count;
    protected boolean returnAllCount;
    private final boolean scrolling;

    public int allCount;

    AbstractScrollExecutor(int startIndex, int count, boolean returnAllCount)
    {
      this.startIndex = startIndex;
      this.count = count;
      this.returnAllCount = returnAllCount;
      // A scroll-insensitive result set is needed when rows must be skipped (startIndex > 0) or
      // when a limited page also wants the total (count >= 0 and returnAllCount). For example,
      // startIndex 0, count -1 and returnAllCount true stay forward-only. This also means absolute
      // and last are only called on scrollable result sets.
      scrolling = (count >= 0 && returnAllCount) || startIndex > 0;
    }

    protected final A executeStatement(IPersistentTransaction tx, String sql, List<Object> parameterValues)
    {
      // The result set type is passed when the statement is borrowed, because it cannot change
      // once the statement exists.
      PreparedStatement stmt = getPreparedStatement(tx, sql, getResultSetType());
      List<E> itemList = executeStatement(tx, stmt, parameterValues, this, sql);
      return createResultObject(itemList);
    }

    protected final int getResultSetType()
    {
      if (scrolling)
      {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
      }
      return ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * When scrolling, the total is the row number of the last row. Otherwise it is the number of
     * items read, which the result uses only when returnAllCount is true, where nothing was
     * skipped or limited.
     */
    protected final void persistAllCount(ResultSet result, List<E> itemList) throws SQLException
    {
      if (returnAllCount && scrolling)
      {
        result.last();
        allCount = result.getRow();
      }
      else
      {
        allCount = itemList.size();
      }
    }

    @Override
    public final List<E> handle(ResultSet result) throws SQLException
    {
      initResultHandler(result);
      if (startIndex > 0)
      {
        // absolute(startIndex) sits on row startIndex, so the first next() reads row startIndex +
        // 1. With startIndex 20 and count 10 the items are rows 21 to 30.
        result.absolute(startIndex);
      }
      if (count < 0)
      {
        // A negative count means no limit. A count of 0 calls next() once and returns an empty
        // list.
        count = Integer.MAX_VALUE;
      }

      List<E> itemList = createEmptyResultObject();
      // next() runs before the count test, so the cursor moves one row past the last item taken
      // when the limit is reached.
      for (int rowCount = 0; result.next() && rowCount < count; rowCount++)
      {
        itemList.add(createResultItem(result));
      }

      persistAllCount(result, itemList);
      return itemList;
    }

    /**
     * Hook run before any positioning; empty by default.
     */
    protected void initResultHandler(ResultSet result) throws SQLException
    {
    }

    protected abstract E createResultItem(ResultSet result) throws SQLException;

    protected abstract A createResultObject(List<E> items);

    protected abstract List<E> createEmptyResultObject();
  }

  @Override
  public IQueryResult<T> query(IPersistentTransaction tx, PersistentQuery query, IClassPersistencyQuery.QueryOptions options)
  {
    return queryImpl.query(tx, query, options);
  }

  @Override
  public List<T> queryEntities(IPersistentTransaction tx, PersistentQuery query, int startIndex, int limit)
  {
    return queryImpl.queryEntities(tx, query, startIndex, limit);
  }

  @Override
  public Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count)
  {
    return queryImpl.queryRecords(tx, query, startIndex, count);
  }

  @Override
  public IQueryResult<IGroup<T>> group(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count, boolean returnAllCount)
  {
    return queryImpl.group(tx, query, startIndex, count, returnAllCount);
  }

  @Override
  public long count(IPersistentTransaction tx, PersistentQuery query)
  {
    return queryImpl.count(tx, query);
  }

  private class PersistencyQueryImpl
          implements IClassPersistencyQuery<T>
  {
    private final QueryOptimizer optimizer;

    public PersistencyQueryImpl(DatabaseProduct databaseProduct)
    {
      optimizer = QueryOptimizer.createFor(databaseProduct);
    }

    @Override
    public IQueryResult<T> query(IPersistentTransaction tx, PersistentQuery query, QueryOptions options)
    {
      API.checkParameterNotNull(options, "options");

      // The optimized query is used for the page and passed on to count, which optimizes it again.
      query = optimizer.optimize(query);

      QuerySqlBuilder queryBuilder = createSqlBuilder(query);
      List<T> results;

      // A limit of 0 runs no select and gives an empty list, but the total can still be computed
      // below.
      if (options.limit() != 0)
      {
        IBuiltSqlQuery sqlQuery = queryBuilder.query(options.startIndex(), options.limit());
        log(sqlQuery);
        String sql = sqlQuery.getSql();
        PreparedStatement stmt = getPreparedStatement(tx, sql);
        results = QUERY_EXECUTOR.executeStatement(tx, stmt, sqlQuery.getParameterValues(),
                new MultipleResultsHandler(tx), sql);
      }
      else
      {
        results = Collections.emptyList();
      }

      if (!options.returnAllCount())
      {
        return new QueryResult<>(options.startIndex(), -1, results);
      }
      // The size of the list is the total only when nothing was skipped or limited (startIndex 0,
      // negative limit). Otherwise a count query runs, and its long result is narrowed to int by
      // the cast.
      int allCount = results.size();
      if ((options.startIndex() > 0) || (options.limit() >= 0))
      {
        allCount = (int)count(tx, query);
      }
      return new QueryResult<>(options.startIndex(), allCount, results);
    }

    @Override
    public IQueryResult<IGroup<T>> group(final IPersistentTransaction tx, PersistentQuery query, int startIndex, int count, boolean returnAllCount)
    {
      API.checkParameterNotNull(tx, "transaction");
      API.checkParameterNotNull(query, "query");
      // Grouping needs at least one group-by column; count may be -1 for no limit, and startIndex
      // may not be negative.
      API.checkNotNull(query.getGroupBy(), "query.getGroupBy()");
      API.checkNotEmpty(query.getGroupBy(), "query.getGroupBy()");
      API.checkParameterLowerBorder(count, "count", -1);
      API.checkParameterLowerBorder(startIndex, "startIndex", 0);

      query = optimizer.optimize(query);
      IBuiltSqlQuery groupQuery = createSqlBuilder(query).group();
      log(groupQuery);

      return new ScrollQueryExecutor<IGroup<T>>(startIndex, count, returnAllCount)
      {
        @Override
        protected IGroup<T> createResultItem(ResultSet result) throws SQLException
        {
          // The last column of each group row holds the number of objects in the group; the
          // earlier columns are read as the object that represents the group.
          int numberOfObjectsInGroup = result.getInt(result.getMetaData().getColumnCount());
          return new Group<>(createObjectFromResultSet(tx, result), numberOfObjectsInGroup);
        }
      }.executeStatement(tx, groupQuery.getSql(), groupQuery.getParameterValues());
    }

    private QuerySqlBuilder createSqlBuilder(PersistentQuery query)
    {
      return new QuerySqlBuilder(query, DatabaseTableClassPersistencyService.this.table, database);
    }

    @Override
    public List<T> queryEntities(IPersistentTransaction tx, PersistentQuery query, int startIndex, int limit)
    {
      // Returns only the page of entities; the QueryResult total is dropped.
      return query(tx, query, QueryOptions.create().limit(startIndex, limit).toQueryOptions()).getResultList();
    }

    @Override
    public Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count)
    {
      query = optimizer.optimize(query);
      // startIndex and count go into the SQL builder here, not into a scroll executor, and a new
      // RecordsetResultHandler is made for each call because it keeps state.
      IBuiltSqlQuery queryRecords = createSqlBuilder(query).queryRecords(startIndex, count);
      log(queryRecords);
      String sql = queryRecords.getSql();
      PreparedStatement stmt = getPreparedStatement(tx, sql);
      return QUERY_EXECUTOR.executeStatement(tx, stmt, queryRecords.getParameterValues(), new RecordsetResultHandler(), sql);
    }

    @Override
    public long count(IPersistentTransaction tx, PersistentQuery query)
    {
      query = optimizer.optimize(query);

      // With result columns that are all aggregated and no group-by, the query yields exactly one
      // row, so 1 is returned without touching the database. For example, selecting only SUM of a
      // column counts as 1.
      if (onlyAggregatedColumnsAndNoGroups(query))
      {
        return 1;
      }

      IBuiltSqlQuery countQuery = createSqlBuilder(query).count();
      log(countQuery);
      String sql = countQuery.getSql();
      // Forward-only is requested explicitly, since only the first row is read.
      PreparedStatement stmt = getPreparedStatement(tx, sql, ResultSet.TYPE_FORWARD_ONLY);

      return QUERY_EXECUTOR.executeStatement(tx, stmt, countQuery.getParameterValues(), result ->
      {
        if (result.next())
        {
          return result.getLong(1);
        }
        else
        {
          // A count query with no row is reported as an SQLException, which the executor rethrows
          // as PersistencyException.
          throw new SQLException("No result found");
        }
      }, sql);
    }

    private boolean onlyAggregatedColumnsAndNoGroups(PersistentQuery query)
    {
      if (query.getGroupBy().isEmpty() && !query.getResultColumns().isEmpty() &&
              onlyAggregatedColumns(query.getResultColumns()))
      {
        return true;
      }
      return false;
    }

    private boolean onlyAggregatedColumns(List<ResultColumnDefinition> resultColumns)
    {
      // allMatch is true for an empty stream, which is why the caller checks for non-empty result
      // columns first.
      return resultColumns.stream()
              .allMatch(column -> column.aggregateFunction() != null);
    }

    private void log(IBuiltSqlQuery sqlQuery)
    {
      LOGGER.debug(() -> "Execute SQL: " + sqlQuery);
    }

    /**
     * Keeps the column labels and JDBC types read once from the metadata, and collects rows in a
     * list with an initial capacity of 50.
     */
    private class RecordsetResultHandler implements ResultHandler<Recordset>
    {
      private ch.veltavan.ivy.scripting.objects.List<String> columnLabels;
      private List<Integer> columnTypes;
      ch.veltavan.ivy.scripting.objects.List<ch.veltavan.ivy.scripting.objects.List<Object>> items = ch.veltavan.ivy.scripting.objects.List.create(
              MetaType.listOf(Object.class),
              50);

      @Override
      public Recordset handle(ResultSet result) throws SQLException
      {
        readLabels(result);
        while (result.next())
        {
          items.add(createResultItem(result));
        }
        return new Recordset(columnLabels, items);
      }

      private void readLabels(ResultSet result) throws SQLException
      {
        ResultSetMetaData metaData = result.getMetaData();
        int columnCount = metaData.getColumnCount();
        columnLabels = ch.veltavan.ivy.scripting.objects.List.create(String.class, columnCount);
        columnTypes = new ArrayList<>(columnCount);
        for (int column = 1; column <= columnCount; column++)
        {
          String columnLabel = metaData.getColumnLabel(column);
          columnLabels.add(columnLabel);
          columnTypes.add(metaData.getColumnType(column));
        }
      }

      private ch.veltavan.ivy.scripting.objects.List<Object> createResultItem(ResultSet result) throws SQLException
      {
        ch.veltavan.ivy.scripting.objects.List<Object> row = ch.veltavan.ivy.scripting.objects.List.create(Object.class,
                columnLabels.size());
        for (int column = 1; column <= columnLabels.size(); column++)
        {
          // The JDBC type chosen from the metadata decides how each column is read.
          switch (columnTypes.get(column - 1))
          {
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            {
              // Numbers come back as BigDecimal with trailing zeros stripped, so 12.500 becomes
              // 12.5 and 100 becomes 1E+2; SQL NULL stays null.
              BigDecimal bd = result.getBigDecimal(column);
              if (bd != null)
              {
                bd = bd.stripTrailingZeros();
              }
              row.add(bd);
              break;
            }
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
            {
              // Text is trimmed, so a padded CHAR value "ab   " becomes "ab"; SQL NULL stays null.
              String str = result.getString(column);
              if (str != null)
              {
                str = str.trim();
              }
              row.add(str);
              break;
            }
            case Types.DATE:
              row.add(result.getDate(column));
              break;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
            // Timestamps with and without time zone, and the vendor type -101, are all read as
            // Timestamp.
            case -101: // vendor specific timestamp type
              row.add(result.getTimestamp(column));
              break;
            // getFloat, getDouble and getInt return 0 for SQL NULL, so for these types a null
            // column shows as 0.
            case Types.FLOAT:
              row.add(result.getFloat(column));
              break;
            case Types.DOUBLE:
              row.add(result.getDouble(column));
              break;
            case Types.INTEGER:
            case Types.SMALLINT:
              row.add(result.getInt(column));
              break;
            default:
              // Any other type is read with getObject and added unchanged.
              row.add(result.getObject(column));
              break;
          }
        }
        return row;
      }
    }
  }

  /**
   * Turns an open ResultSet into a result. It is closed as soon as handle returns, so
   * implementations must not keep it.
   */
  private interface ResultHandler<R>
  {
    R handle(ResultSet result) throws SQLException;
  }

  /**
   * Maps every row to an object; with no rows the list is empty.
   */
  private class MultipleResultsHandler implements ResultHandler<List<T>>
  {
    private final IPersistentTransaction tx;

    MultipleResultsHandler(IPersistentTransaction tx)
    {
      this.tx = tx;
    }

    @Override
    public List<T> handle(ResultSet result) throws SQLException
    {
      ArrayList<T> objects = new ArrayList<>();
      while (result.next())
      {
        objects.add(createObjectFromResultSet(tx, result));
      }
      return objects;
    }
  }

  /**
   * Maps the first row only; returns null when there is none.
   */
  private class SingleResultHandler implements ResultHandler<T>
  {
    private final IPersistentTransaction tx;

    SingleResultHandler(IPersistentTransaction tx)
    {
      this.tx = tx;
    }

    @Override
    public T handle(ResultSet result) throws SQLException
    {
      if (result.next())
      {
        return createObjectFromResultSet(tx, result);
      }
      return null;
    }
  }

  /**
   * Used by the write and association methods, which throw on a key of the wrong type while reads
   * return null.
   */
  private void checkKeyType(Object key)
  {
    if (wrongKeyType(key))
    {
      throw new IllegalArgumentException("Cannot write, key <" + key + "> has wrong type (expected <" + table.getKeyType() + ">).");
    }
  }

  private boolean wrongKeyType(Object key)
  {
    // Compares the key against this table's key type through the inherited two-argument check.
    return wrongKeyType(key, table.getKeyType());
  }

}
