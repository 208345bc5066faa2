/*
 * Reports Oracle storage, fragmentation and trigger data from dictionary views such as
 * DBA_DATA_FILES, DBA_SEGMENTS, ALL_TABLES and USER_SEGMENTS. initialize(Connection) derives the
 * block size as bytes per block from user_segments, and table fragmentation turns block counts
 * into bytes with it. Queries on DBA views can fail with ORA-00942; analyzeProblem then sets
 * hasNoPermission and adds a grant hint to messages, after which both size methods return
 * Long.MIN_VALUE without querying. Index fragmentation first runs ANALYZE INDEX ... VALIDATE
 * STRUCTURE so INDEX_STATS holds leaf row counts.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

class OracleSystemDbInfo extends AbstractSystemDbInfo {

  private static final Logger LOGGER = Logger.getPackageLogger(OracleSystemDbInfo.class);
  
  /**
   * Set by the first ORA-00942 from a DBA view query and never cleared; from then on getDiskSize
   * and getDiskSizeTable skip their queries.
   */
  private boolean hasNoPermission;
  /**
   * Bytes per block, used to turn ALL_TABLES block counts into bytes.
   */
  private long blockSize;
  
  OracleSystemDbInfo(DatabasePersistencyService dbs) throws SQLException {
    super(dbs);
    initialize();
  }

  @Override
  protected void initialize(Connection conn) {
    initializeBlockSize();
  }

  private void initializeBlockSize() {
    blockSize = executeQueryGetLong(
        "SELECT DISTINCT bytes/blocks FROM user_segments", "bytes/blocks");
  }

  @Override
  public long getDiskSize() throws SQLException {
    if (hasNoPermission) {
      return Long.MIN_VALUE;
    }
    try {
      return executeQueryGetLong(
              "SELECT SUM(bytes) TotalSize FROM DBA_DATA_FILES", "TotalSize");
    } catch (PersistencyException ex) {
      // Only an ORA-00942 message sets the permission flag; any other failure also yields
      // Long.MIN_VALUE but the query is tried again on the next call.
      analyzeProblem(ex);
      return Long.MIN_VALUE;
    }
  }

  @Override
  public long getDiskSizeTable(String tableName) throws SQLException {
    if (hasNoPermission) {
      return Long.MIN_VALUE;
    }
    try {
      Long totalSize = executeQueryGetLong("""
          SELECT SEGMENT_NAME, SEGMENT_TYPE, SUM(bytes) TotalSize
          FROM DBA_SEGMENTS
          WHERE SEGMENT_NAME = ?
          GROUP BY SEGMENT_NAME, SEGMENT_TYPE
          """, "TotalSize", tableName);
      // No matching segment counts as 0 bytes, unlike the Long.MIN_VALUE returned on failure.
      if (totalSize == null) {
        return 0;
      }
      return totalSize;
    } catch (PersistencyException ex) {
      analyzeProblem(ex);
      return Long.MIN_VALUE;
    }
  }

  @Override
  public float getFragmentationTable(String tableName) throws SQLException {
    TableStats result = executeQuery("""
      SELECT AVG_ROW_LEN, BLOCKS, NUM_ROWS
      FROM ALL_TABLES
      WHERE TABLE_NAME = ?
      """, results -> new TableStats(results.getInt("AVG_ROW_LEN"),
              results.getInt("BLOCKS"),
              results.getInt("NUM_ROWS")),
            tableName);
    if (result == null) {
      return Float.NaN;
    }
    var fragmentation = 0f;
    // blockSize is a long, so the product is computed in long; for example, 10 blocks of 8192
    // bytes give 81920.
    var totalSize = (long)result.blocks() * blockSize;
    // Zero blocks would mean dividing by zero, so fragmentation then stays 0.
    if (result.blocks() != 0) {
      // rows is widened to long so row count times row length cannot overflow int. Continuing the
      // example, 500 rows of 100 bytes give (81920 - 50000) * 100 / 81920, about 39%.
      fragmentation = ((float)(totalSize - (long)result.rows() * result.avgRowLen())) * 100f / (float)totalSize;
    }  
    return fragmentation;
  }

  @Override
  public long getDiskSizeIndex(String indexName, String tableName) throws SQLException {
    // Only the index name is matched, so tableName plays no part here.
    return executeQueryGetLong(
        "SELECT SUM(bytes) AS IndexSize FROM USER_SEGMENTS WHERE SEGMENT_NAME = ?",
        "IndexSize", indexName);
  }

  @Override
  public float getFragmentationIndex(String indexName, String tableName) throws SQLException {
    // Must run before the read, since Oracle fills INDEX_STATS only from a VALIDATE STRUCTURE
    // analysis; if the analysis is skipped because the index is busy, the read still runs and a
    // missing row becomes NaN.
    analyzeIndex(indexName);
    IndexStats result = executeQuery("SELECT LF_ROWS, DEL_LF_ROWS FROM INDEX_STATS",
        results -> new IndexStats(results.getInt("LF_ROWS"), results.getInt("DEL_LF_ROWS")));
    if (result == null) {
      return Float.NaN;
    }
    var ratio = 0f;
    if (result.lfRows() != 0) {
      // Deleted leaf rows as a share of all leaf rows, which include the deleted ones. For example,
      // 25 deleted of 100 leaf rows give 25%.
      ratio = 100f * ((float) result.delLfRows()) / ((float)result.lfRows());
    }
    return ratio;
  }

  private void analyzeIndex(String indexName) {
    dbs.tx().execute(tx -> {
      try {
        // ANALYZE is issued as a plain statement on the transaction's JDBC connection, which needs
        // the cast to DatabaseTransaction; try-with-resources closes the statement.
        try (Statement stmt = ((DatabaseTransaction)tx).getDbConnection().getConnection().createStatement()) {
          stmt.execute("ANALYZE INDEX " + indexName + " VALIDATE STRUCTURE");
        }
      } catch (SQLException ex) {
        // ORA-00054 means the index is busy, so that case is only logged at debug level; any other
        // SQL error is wrapped in PersistencyException and propagates out of the transaction.
        if (ex.getMessage().contains("ORA-00054")) {
          LOGGER.debug("Cannot analyze index " + indexName + " because the index is currently in use", ex);
        } else {
          throw new PersistencyException(ex);
        }
      }
    });
  }  
  
  private void analyzeProblem(PersistencyException ex) {
    // ORA-00942 (table or view does not exist) is how a missing dictionary privilege shows up for
    // DBA views; the hint names getDatabaseName as the user to grant.
    if (ex.getMessage().contains("ORA-00942")) {
      hasNoPermission = true;
      messages.add("The database user is missing the necessary permission to read certain information. "
              + "Use the following SQL statement to grant the needed right to the user "
              + "\"GRANT SELECT_CATALOG_ROLE TO " + getDatabaseName() + "\"");
    }
  }

  @Override
  public List<SystemDbTrigger> readTriggers() {
    return dbs.execute(
        """
          SELECT TRIGGER_NAME, TABLE_NAME, TRIGGERING_EVENT, TRIGGER_TYPE, OWNER
          FROM all_triggers
          WHERE OWNER = ?
          """,
        stmt -> {
          // Oracle stores unquoted owner names in upper case, so the name is upper-cased to match
          // OWNER; OWNER at column 5 is selected but not mapped, and TRIGGER_TYPE fills the
          // timing.
          stmt.setString(1, getDatabaseName().toUpperCase());
          try (ResultSet results = stmt.executeQuery()) {
            List<SystemDbTrigger> foreignKeys = new ArrayList<>();
            while (results.next()) {
              foreignKeys.add(new SystemDbTrigger(
                    results.getString(1),
                    results.getString(2),
                    results.getString(3),
                    results.getString(4)));
            }
            return foreignKeys;
          }
        });
  }
}
