/*
 * Reports MySQL storage figures, fragmentation and triggers for the connected schema by querying
 * INFORMATION_SCHEMA and the InnoDB index statistics table through query helpers of the base
 * class. initialize(Connection) reads the InnoDB page size into blockSize, which getDiskSizeIndex
 * later multiplies by an index's page count. Table fragmentation is estimated from the gap between
 * stored data length and rows times average row length. Every query filters on the schema returned
 * by getDatabaseName.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class MySqlSystemDbInfo extends AbstractSystemDbInfo {

  /**
   * Page size in bytes; as a long field it stays 0 until initializeBlockSize runs, and every index
   * size would then come out as 0.
   */
  private long blockSize;
  
  MySqlSystemDbInfo(DatabasePersistencyService dbs) throws SQLException {
    super(dbs);
    initialize();
  }

  @Override
  protected void initialize(Connection conn) {
    initializeBlockSize();
  }

  private void initializeBlockSize() {
    // SHOW VARIABLES returns Variable_name and Value columns, so the page size is taken from
    // Value.
    blockSize = executeQueryGetLong("show variables like 'innodb_page_size'", "Value");
  }

  @Override
  public long getDiskSize() throws SQLException {
    // Adds data and index bytes over all tables of the schema; grouping by schema leaves a single
    // row for it.
    return executeQueryGetLong("""
      SELECT SUM(DATA_LENGTH + INDEX_LENGTH) AS 'Size'
      FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?
      GROUP BY TABLE_SCHEMA
      """, "Size", getDatabaseName());
  }
  
  @Override
  public long getDiskSizeTable(String tableName) throws SQLException {
    return executeQueryGetLong("""
      SELECT ROUND(DATA_LENGTH + INDEX_LENGTH) AS 'Size'
      FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?
      AND TABLE_NAME = ?
      """, "Size", getDatabaseName(), tableName);
  }
  
  @Override
  public float getFragmentationTable(String tableName) throws SQLException {
    // The callback returns null when the schema has no such table, which is turned into NaN below.
    var table = dbs.execute("""
      SELECT DATA_LENGTH, TABLE_ROWS, AVG_ROW_LENGTH
      FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?
      AND TABLE_NAME = ?
      """, stmt -> {
        stmt.setString(1, getDatabaseName());
        stmt.setString(2, tableName);
        try(ResultSet results = stmt.executeQuery()) {
          if (results.next()) {
            return new TableFragmentation(results.getLong(1), 
                    results.getLong(2),
                    results.getFloat(3));
          } else {
            return null;
          }
        }
    });
    if (table == null) {
      return Float.NaN;
    }
    // With no rows the estimate is reported as 0 rather than computed from the averages.
    if (table.table_rows() == 0) {
      return 0f;
    }
    // For example, 1000 data bytes with 8 rows of 100 bytes give (1000 - 800) * 100 / 1000 = 20%.
    return (table.data_length() - table.table_rows() * table.avg_row_length()) * 100f / table.data_length();
  }
  
  @Override
  public long getDiskSizeIndex(String indexName, String tableName) throws SQLException {
    // The 'size' statistic is a page count. The lookup filters on schema, table and index name.
    Long size = executeQueryGetLong("""
      SELECT STAT_VALUE
      FROM mysql.innodb_index_stats
      WHERE STAT_NAME='size' AND DATABASE_NAME = ? AND TABLE_NAME = ? AND INDEX_NAME= ?
      """, "STAT_VALUE", getDatabaseName(), tableName, indexName);
    // A missing statistics row is reported as Long.MIN_VALUE, which keeps it apart from a real
    // size of 0.
    if (size == null) {
      return Long.MIN_VALUE;
    }
    // For example, 4 pages with a 16384-byte page size give 65536 bytes.
    return blockSize * size;
  }

  @Override
  public List<SystemDbTrigger> readTriggers() {
    return dbs.execute(
        """
          SELECT TRIGGER_NAME, TRIGGER_SCHEMA, EVENT_OBJECT_TABLE, EVENT_MANIPULATION, ACTION_TIMING
          FROM INFORMATION_SCHEMA.TRIGGERS
          WHERE TRIGGER_SCHEMA = ?
          """,
        stmt -> {
          stmt.setString(1, getDatabaseName());
          try (ResultSet results = stmt.executeQuery()) {
            // TRIGGER_SCHEMA at column 2 is selected but not mapped; the record takes name, table,
            // event and timing from columns 1, 3, 4 and 5.
            List<SystemDbTrigger> foreignKeys = new ArrayList<>();

            while (results.next()) {
              foreignKeys.add(new SystemDbTrigger(
                      results.getString(1),
                      results.getString(3),
                      results.getString(4),
                      results.getString(5)));
            }
            return foreignKeys;
          }
        });
  }
}
