/*
 * Turns the outcome of an executed JDBC statement into a DatabaseRequestResult. Write queries
 * yield only the last inserted id from the adapter. Other statements with a result set have it
 * positioned at start, copied into a Recordset of at most lotSize rows, and a warning is logged
 * when that Recordset holds more than 3000 rows. The volatile aborted flag lets another thread
 * stop the row loop.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.DbType;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.log.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

class QueryResultReader
{
  private final SqlStatement sql;
  private final int start;
  private final int lotSize;
  private final Logger runtimeLog;
  /**
   * Polled only when the remaining row count is a multiple of ten, so an abort surfaces as an
   * SQLException within at most ten further rows.
   */
  volatile boolean aborted;

  QueryResultReader(SqlStatement sql, int start, int lotSize, Logger runtimeLog)
  {
    this.sql = sql;
    this.start = start;
    this.lotSize = lotSize;
    this.runtimeLog = runtimeLog;
  }

  DatabaseRequestResult read(String filledSql, DatabaseAdapter dbAdapter, Statement statement,
      boolean isResultSet) throws SQLException
  {
    // The write check comes before isResultSet, so a write never returns a recordset even if rows
    // were produced.
    if (sql.getKind() == QueryKind.WRITE)
    {
      Long lastInsertedId = evaluateLastInsertedId(statement, dbAdapter);
      return new DatabaseRequestResult(null, lastInsertedId);
    }

    if (isResultSet)
    {
      Recordset recordset = readData(statement, dbAdapter);
      logLargeRecordsetAlarm(recordset, filledSql);
      return new DatabaseRequestResult(recordset, null);
    }

    return DatabaseRequestResult.EMPTY;
  }

  private Long evaluateLastInsertedId(Statement statement, DatabaseAdapter dbAdapter)
  {
    try
    {
      // A failure here is logged and turned into a null id instead of failing a write that has
      // already run.
      return dbAdapter.lastInsertedId(sql.getTable(), statement);
    }
    catch (SQLException ex)
    {
      runtimeLog.error("Cannot evaluate last inserted id", ex);
      return null;
    }
  }

  private Recordset readData(Statement statement, DatabaseAdapter dbAdapter) throws SQLException
  {
    try (var result = statement.getResultSet())
    {
      // No current result set gives a Recordset with no columns and no rows.
      if (result == null)
      {
        return new Recordset();
      }

      long currentRow = 0;
      Recordset recordset = createEmptyRecordset(result.getMetaData(), dbAdapter);
      // In both branches the next call to next() reads row start+1: for start 5, absolute(5) or
      // skipping five rows leaves row 6 next. A negative start positions nothing.
      if (statement.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY)
      {
        if (start == 0)
        {
          result.beforeFirst();
        }
        else if (start > 0)
        {
          result.absolute(start);
        }
      }
      else
      {
        // forward only result sets cannot be positioned, so skip the leading rows
        for (; currentRow < start; ++currentRow)
        {
          if (!result.next())
          {
            break;
          }
        }
      }
      readRecords(result, recordset, lotSize, dbAdapter);
      return recordset;
    }
  }

  private void readRecords(ResultSet resultSet, Recordset recordset, int records,
      DatabaseAdapter dbAdapter) throws SQLException
  {
    int columnCount = recordset.getKeys().size();
    ResultSetMetaData metaData = resultSet.getMetaData();
    DbType[] columnTypes = new DbType[columnCount];
    for (int pos = 1; pos <= columnCount; pos++)
    {
      columnTypes[pos - 1] = dbAdapter.columnType(metaData, pos);
    }

    // Stops after lotSize rows or at the end of the data, and reads nothing when lotSize is zero
    // or negative.
    for (; (records > 0) && resultSet.next(); records--)
    {
      if ((records % 10) == 0)
      {
        if (aborted)
        {
          throw new SQLException("Request was aborted (abort reading records from database)");
        }
      }
      readRecord(dbAdapter, resultSet, recordset, columnTypes);
    }
  }

  private static Recordset createEmptyRecordset(ResultSetMetaData metaData,
      DatabaseAdapter dbAdapter) throws SQLException
  {
    List<String> columnNames = List.create(String.class);
    // A name already in the list causes both the earlier and the current column to be prefixed
    // with their table names, so two ID columns from tables A and B become A.ID and B.ID. List
    // index j matches column j+1.
    for (int i = 0; i < metaData.getColumnCount(); ++i)
    {
      String columnName = dbAdapter.columnName(metaData, i + 1);
      for (int j = 0; j < columnNames.size(); j++)
      {
        if (columnNames.get(j).equals(columnName))
        {
          columnNames.set(j, dbAdapter.columnTableName(metaData, j + 1) + "." + columnName);
          columnName = dbAdapter.columnTableName(metaData, i + 1) + "." + columnName;
        }
      }
      columnNames.add(columnName);
    }

    return new Recordset(columnNames);
  }

  private static void readRecord(DatabaseAdapter dbAdapter, ResultSet resultSet,
      Recordset recordset, DbType[] columnTypes) throws SQLException
  {
    // Column types were resolved once in readRecords, so each row only reads values in column
    // order.
    List<Object> values = List.create(recordset.getKeys().size());
    for (int column = 1; column <= columnTypes.length; column++)
    {
      values.add(dbAdapter.readValue(resultSet, column, columnTypes[column - 1]));
    }
    recordset.add(values);
  }

  private void logLargeRecordsetAlarm(Recordset recordset, String rawSql)
  {
    // Only sizes above 3000 are logged, together with the filled SQL text.
    if (recordset.size() > 3000)
    {
      runtimeLog.warn(
          "The following query has read {0} records from the database into the process. The query was {1}",
          recordset.size(), rawSql);
    }
  }
}
