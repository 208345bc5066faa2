/*
 * Builds a one-time snapshot of database metadata. `initialize` borrows a connection, reads the
 * tables, then each table's indexes, then the triggers and the driver and product details, and
 * caches them all in fields that the getters return. The connection is returned in a finally
 * block. Subclasses supply vendor-specific values by overriding the `initialize(Connection)` hook,
 * `readTriggers` and the disk size and fragmentation lookups, whose defaults return
 * `Long.MIN_VALUE`, `NaN` or an empty list. Subclass constructors must call `initialize()`
 * themselves, after their own fields exist.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class AbstractSystemDbInfo implements SystemDbInfo
{
  protected DatabasePersistencyService dbs;
  /**
   * Set in `initialize` and null before it runs; `readTables` and `getIndexInfoHash` depend on it.
   */
  protected DatabaseMetaData meta;

  private List<SystemDbTable> tables;
  private List<SystemDbIndex> indexes;
  private List<SystemDbTrigger> triggers;
  private String userName;
  private String driverUrl;
  private String driverVersion;
  private String driverName;

  private String databaseProductVersion;
  private String databaseProductName;

  /**
   * Reads one value from the current row; `executeQuery` calls it only on the first row.
   */
  public interface ValueReader<T>
  {
    T readValue(ResultSet results) throws SQLException;
  }

  /**
   * One `getIndexInfo` row, which covers a single column of an index; rows are grouped by index
   * name.
   */
  record Index(
          String indexName, String column, short position, long pages,
          long cardinality, boolean unique)
  {}

  /**
   * Returned as the live list by `getMessages`, so anything added after a caller fetched it is
   * still visible to that caller.
   */
  protected List<String> messages = new ArrayList<>();

  public AbstractSystemDbInfo(DatabasePersistencyService dbs)
  {
    this.dbs = dbs;
  }

  protected void initialize() throws SQLException
  {
    IDatabaseConnection ivyconn = dbs.getDatabaseConnection();
    try
    {
      Connection conn = ivyconn.getConnection();
      // Metadata must be set before the hook and the table reads, because both use it.
      this.meta = conn.getMetaData();
      // The hook runs before any table is read, so caches it fills are ready when `readTables`
      // asks for per-table sizes and fragmentation.
      this.initialize(conn);
      this.tables = readTables(conn);
      // `readIndexes` walks `this.tables`, so it must come after `readTables`.
      this.indexes = readIndexes(conn);
      this.triggers = readTriggers();

      // Joins the service's product name with the driver-reported name in parentheses, with no
      // space between them.
      this.databaseProductName = this.dbs.getDatabaseProductName() +
              "(" +
              this.meta.getDatabaseProductName() +
              ")";
      this.databaseProductVersion = this.meta.getDatabaseProductVersion();
      this.driverName = this.meta.getDriverName();
      this.driverVersion = this.meta.getDriverVersion();
      this.driverUrl = this.meta.getURL();
      this.userName = this.meta.getUserName();
    }
    finally
    {
      // Runs even when a read throws, so the borrowed connection is always handed back.
      this.dbs.giveBackDatabaseConnection(ivyconn);
    }
  }

  /**
   * Hook called with the open borrowed connection before tables, indexes and triggers are read;
   * the default does nothing.
   */
  protected void initialize(Connection conn)
  {
    // initialize nothing
  }

  protected String getDatabaseName()
  {
    DatabaseConnectionConfiguration configuration = this.dbs.getDatabaseConnectionConfiguration();
    DatabaseConnectionConfigurationConverter converter = new DatabaseConnectionConfigurationConverter(
            configuration);
    return converter.toDatabaseName();
  }

  @Override
  public String getDatabaseProduct()
  {
    return this.databaseProductName;
  }

  @Override
  public String getDatabaseVersion()
  {
    return this.databaseProductVersion;
  }

  @Override
  public String getDriverName()
  {
    return this.driverName;
  }

  @Override
  public String getDriverVersion()
  {
    return this.driverVersion;
  }

  @Override
  public String getUser()
  {
    return this.userName;
  }

  @Override
  public long getDiskSize() throws SQLException
  {
    // `Long.MIN_VALUE` is the sentinel for a size this class cannot compute.
    return Long.MIN_VALUE;
  }

  @Override
  public float getFragmentation() throws SQLException
  {
    return Float.NaN;
  }

  @Override
  public String getDriverUrl()
  {
    return this.driverUrl;
  }

  @Override
  public List<String> getMessages()
  {
    return this.messages;
  }

  /**
   * Table names are collected, and the metadata result set is closed, before any per-table query
   * runs. Each table then costs a `COUNT(*)` query plus size and fragmentation lookups. `%` with
   * type `TABLE` lists every plain table in the connection's current catalog and schema.
   */
  private List<SystemDbTable> readTables(Connection conn) throws SQLException
  {
    List<SystemDbTable> t = new ArrayList<>();
    String tableName;
    Long rowCount;
    List<String> tableNames = new ArrayList<>();
    try (ResultSet results = meta.getTables(conn.getCatalog(), conn.getSchema(), "%",
            new String[] {"TABLE"}))
    {
      while (results.next())
      {
        tableNames.add(results.getString("TABLE_NAME"));
      }
    }
    for (String table : tableNames)
    {
      tableName = table;
      // `Long.MIN_VALUE` if the count query returns no row; it is unboxed when the table entry is
      // built.
      rowCount = getRowCount(tableName);
      long tableSize = getDiskSizeTable(tableName);
      float fragmentation = getFragmentationTable(tableName);
      t.add(new SystemDbTable(tableName, rowCount.longValue(), tableSize, fragmentation));
    }
    return t;
  }

  protected List<SystemDbTrigger> readTriggers()
  {
    return List.of();
  }

  @Override
  public List<SystemDbTrigger> getTriggers() throws SQLException
  {
    return this.triggers;
  }

  /**
   * Return the disk size of a table
   */
  public long getDiskSizeTable(String tableName) throws SQLException
  {
    return Long.MIN_VALUE;
  }

  public float getFragmentationTable(String tableName) throws SQLException
  {
    return Float.NaN;
  }

  /**
   * Return the disk size of a given index
   */
  public long getDiskSizeIndex(String indexName, String tableName) throws SQLException
  {
    return Long.MIN_VALUE;
  }

  public float getFragmentationIndex(String indexName, String tableName) throws SQLException
  {
    return Float.NaN;
  }

  /**
   * The table name is placed unquoted into the SQL text; the first row's `count` column is the
   * result.
   */
  private Long getRowCount(String tableName)
  {
    String sql = "SELECT COUNT(*) as count FROM " + tableName;
    return dbs.execute(sql, stmt -> {
      try (var countResults = stmt.executeQuery())
      {
        if (countResults.next())
        {
          Long count = countResults.getLong("count");
          return count;
        }
      }
      return Long.MIN_VALUE;
    });
  }

  @Override
  public List<SystemDbTable> getTables()
  {
    return this.tables;
  }

  private List<SystemDbIndex> readIndexes(Connection conn) throws SQLException
  {
    List<SystemDbIndex> ixs = new ArrayList<>();
    for (SystemDbTable table : this.tables)
    {
      HashMap<String, List<Index>> indices = getIndexInfoHash(conn, table);
      ixs.addAll(toIndexList(table, indices));
    }
    return new ArrayList<>(ixs);
  }

  /**
   * Passing `unique=false` returns all indexes, not only unique ones. Rows with a null
   * `INDEX_NAME` are skipped, such as JDBC's table-statistic rows. A multi-column index yields one
   * row per column, which end up in the same list.
   */
  private HashMap<String, List<Index>> getIndexInfoHash(Connection conn, SystemDbTable table)
          throws SQLException
  {
    HashMap<String, List<Index>> indices = new HashMap<>();
    try (ResultSet result = this.meta.getIndexInfo(conn.getCatalog(), conn.getSchema(),
            table.getName(), false, false))
    {
      while (result.next())
      {
        String indexName = result.getString("INDEX_NAME");
        if (indexName != null)
        {
          List<Index> list = indices.computeIfAbsent(indexName, n -> new ArrayList<>());
          // `unique` is the inverse of the driver's `NON_UNIQUE` flag.
          list.add(new Index(indexName, result.getString("COLUMN_NAME"),
                  result.getShort("ORDINAL_POSITION"), result.getLong("PAGES"),
                  result.getLong("CARDINALITY"), !result.getBoolean("NON_UNIQUE")));
        }
      }
    }
    return indices;
  }

  /**
   * Each list is non-empty, because a list is only created when a row is added. The output order
   * follows the HashMap, so it is unspecified.
   */
  private List<SystemDbIndex> toIndexList(SystemDbTable table, HashMap<String, List<Index>> indices)
          throws SQLException
  {
    List<SystemDbIndex> ixs = new ArrayList<>();
    for (Map.Entry<String, List<Index>> entry : indices.entrySet())
    {
      String indexName = entry.getKey();
      List<Index> indexList = entry.getValue();

      // Sorts in place by ordinal position. For example, rows (B, 2) and (A, 1) become the column
      // string "A, B", and `unique`, pages and cardinality are then taken from A's row.
      Collections.sort(indexList, Comparator.comparing(Index::position));
      List<String> columnList = indexList.stream().map(u -> u.column).collect(Collectors.toList());
      String columnsString = String.join(", ", columnList);

      long indexSize = getDiskSizeIndex(indexName, table.getName());
      float fragmentation = getFragmentationIndex(indexName, table.getName());

      ixs.add(new SystemDbIndex(indexName, table.getName(), columnsString,
              indexList.getFirst().unique(), indexList.getFirst().pages,
              indexList.getFirst().cardinality, indexSize, fragmentation));
    }
    return ixs;
  }

  @Override
  public List<SystemDbIndex> getIndexes()
  {
    return this.indexes;
  }

  protected String executeQueryGetString(String query, String columnName, String... params)
  {
    return executeQuery(query, results -> results.getString(columnName), params);
  }

  protected Long executeQueryGetLong(String query, String columnName, String... params)
  {
    return executeQuery(query, results -> results.getLong(columnName), params);
  }

  protected Float executeQueryGetFloat(String query, String columnName, String... params)
  {
    return executeQuery(query, results -> results.getFloat(columnName), params);
  }

  /**
   * Binds each parameter as a string, in order, and returns the reader's value from the first row
   * only. It returns null when there is no row, and wraps any `SQLException` in a
   * `PersistencyException`.
   */
  protected <T> T executeQuery(String query, ValueReader<T> valueReader, String... params)
  {
    return dbs.execute(query, stmt -> {
      try
      {
        // JDBC parameter indexes start at 1, hence the offset into the array.
        for (int pos = 1; pos <= params.length; pos++)
        {
          stmt.setString(pos, params[pos - 1]);
        }

        try (var results = stmt.executeQuery())
        {
          if (results.next())
          {
            return valueReader.readValue(results);
          }
          return null;
        }
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
    });
  }
}
