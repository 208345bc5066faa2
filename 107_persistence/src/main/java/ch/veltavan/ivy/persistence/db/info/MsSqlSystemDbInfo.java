/*
 * SQL Server variant of the metadata snapshot. Its `initialize(Connection)` hook caches sampled
 * physical index statistics for the whole database once, before the tables are read, so per-table
 * and per-index fragmentation lookups filter that cache in memory. Disk sizes come from catalog
 * queries that count 8 KB pages. Table sizes are parsed from the text output of `sp_spaceused`.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

class MsSqlSystemDbInfo extends AbstractSystemDbInfo
{
  private static final long KB = 1024;
  private static final long MB = KB * 1024;
  private static final long GB = MB * 1024;
  private static final long TB = GB * 1024;

  /**
   * SQL Server stores data in 8 KB pages, so page counts are multiplied by this value to get
   * bytes.
   */
  private static final long PAGE_SIZE = 8 * KB;

  /**
   * `fragmentation` actually holds the average page space used, in percent; `getFragmentation`
   * turns it into a fragmentation value.
   */
  record Index(String table, String name, String type, long recordCount, double fragmentation)
  {
  }

  /**
   * The field is assigned only after `super(dbs)` returns, which is why the constructor, not the
   * base constructor, calls `initialize()`.
   */
  private final List<Index> indexes = new ArrayList<>();

  MsSqlSystemDbInfo(DatabasePersistencyService dbs) throws SQLException
  {
    super(dbs);
    this.initialize();
  }

  @Override
  protected void initialize(Connection conn)
  {
    String query = """
            SELECT TB.NAME, IX.NAME, ST.INDEX_TYPE_DESC, ST.record_count, ST.avg_page_space_used_in_percent
            FROM SYS.DM_DB_INDEX_PHYSICAL_STATS(DB_ID(?), NULL, NULL, NULL , 'SAMPLED') AS ST
            INNER JOIN SYS.INDEXES AS IX ON ST.OBJECT_ID = IX.OBJECT_ID AND ST.INDEX_ID = IX.INDEX_ID
            INNER JOIN SYS.TABLES AS TB ON ST.OBJECT_ID = TB.OBJECT_ID
            """;

    dbs.execute(query, stmt -> {
      // The configured database name is resolved through `DB_ID(?)`, so the statistics cover only
      // that database.
      stmt.setString(1, getDatabaseName());
      try (var results = stmt.executeQuery())
      {
        while (results.next())
        {

          indexes.add(new Index(
                  results.getString(1),
                  results.getString(2),
                  results.getString(3),
                  results.getLong(4),
                  results.getDouble(5)));
        }
      }
      // The cache is filled as a side effect; the return value is ignored.
      return null;
    });
  }

  @Override
  public long getDiskSize() throws SQLException
  {
    String sql = """
            SELECT SUM(SIZE) AS 'Size'
            FROM SYS.MASTER_FILES
            WHERE DB_NAME(DATABASE_ID) = ?
            GROUP BY DATABASE_ID
            """;
    // `SIZE` in `master_files` is a page count, summed over every file of the named database.
    Long pages = executeQueryGetLong(sql, "Size", getDatabaseName());
    return pages * PAGE_SIZE;
  }

  @Override
  public long getDiskSizeTable(String tableName) throws SQLException
  {
    String query = "EXEC SP_SPACEUSED ?\n";
    // The `data` column is text such as "72 KB" and needs parsing.
    String splitString = executeQueryGetString(query, "data", tableName);
    return convertToBytes(splitString);
  }

  @Override
  public float getFragmentationTable(String tableName) throws SQLException
  {
    // table fragmentation is taken from its clustered index
    return getFragmentation(index -> index.table.equals(tableName)
            && "CLUSTERED INDEX".equals(index.type));
  }

  @Override
  public long getDiskSizeIndex(String indexName, String tableName) throws SQLException
  {
    String sql = """
            SELECT SUM(SZ.[USED_PAGE_COUNT]) AS IndexSize
            FROM SYS.DM_DB_PARTITION_STATS AS SZ
            INNER JOIN SYS.INDEXES AS IX ON SZ.[OBJECT_ID] = IX.[OBJECT_ID] AND SZ.[INDEX_ID] = IX.[INDEX_ID]
            WHERE IX.[NAME] = ?
            GROUP BY IX.[NAME]
            """;
    Long pages = executeQueryGetLong(sql, "IndexSize", indexName);
    return pages * PAGE_SIZE;
  }

  @Override
  public float getFragmentationIndex(String indexName, String tableName) throws SQLException
  {
    // Heap entries have no index name, so null names are skipped before comparing.
    return getFragmentation(index -> index.table.equals(tableName)
            && index.name != null && index.name.equals(indexName));
  }

  /**
   * Splits the text at its last space into a number and a case-insensitive unit. For example, "72
   * KB" gives 72 × 1024 = 73728 bytes, and text without a space is read as a plain byte count. An
   * unknown unit throws `IllegalArgumentException`, and a non-integer number throws
   * `NumberFormatException`.
   */
  private long convertToBytes(String splitString)
  {
    splitString = splitString.trim();

    long multiply = 1L;
    String value = splitString;
    if (splitString.contains(" "))
    {
      value = StringUtils.substringBeforeLast(splitString, " ");
      String unit = StringUtils.substringAfterLast(splitString, " ").toLowerCase();

      multiply = switch (unit)
      {
        case "kb" -> KB;
        case "mb" -> MB;
        case "gb" -> GB;
        case "tb" -> TB;
        default -> throw new IllegalArgumentException("Cannot parse unit " + unit);
      };
    }
    long bytes = Long.parseLong(value) * multiply;
    return bytes;
  }

  @Override
  public List<SystemDbTrigger> readTriggers()
  {
    String sql = """
            SELECT TRIG.NAME, TAB.NAME, TRIG.TYPE
            FROM SYS.TRIGGERS AS TRIG
            INNER JOIN SYS.OBJECTS AS TAB
            ON TRIG.PARENT_ID = TAB.OBJECT_ID
            """;
    return dbs.execute(sql, stmt -> {
      try (var results = stmt.executeQuery())
      {
        var triggers = new ArrayList<SystemDbTrigger>();
        while (results.next())
        {
          triggers.add(new SystemDbTrigger(
                  results.getString(1),
                  results.getString(2),
                  "n.a.",
                  results.getString(3)));
        }
        return triggers;
      }
    });
  }

  // the stored value is the used page space in percent, the rest counts as fragmentation
  private float getFragmentation(Predicate<Index> filter)
  {
    // Uses the value of any matching cached entry. For example, 85.5 percent used gives 14.5; no
    // match, or a match with no records, yields NaN, because 100 minus NaN is NaN.
    return 100f - (float) indexes.stream()
            .filter(filter)
            .mapToDouble(this::toFragmentationIndex)
            .findAny()
            .orElse(Double.NaN);
  }

  private double toFragmentationIndex(Index index)
  {
    if (index.recordCount <= 0)
    {
      return Double.NaN; // no records, so the page usage says nothing
    }
    return index.fragmentation;
  }
}
