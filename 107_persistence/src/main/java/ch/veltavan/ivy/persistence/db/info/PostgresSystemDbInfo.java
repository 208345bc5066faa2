/*
 * Reports PostgreSQL sizes with PG_DATABASE_SIZE and PG_RELATION_SIZE, fragmentation with the
 * pgstattuple extension, and triggers from information_schema. Both fragmentation methods share
 * the hasNoExtension flag: the first failure mentioning pgstattuple sets it and adds a hint to
 * messages, and later calls return NaN without querying. Index names pass through quote before use
 * so that mixed-case names keep their case.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class PostgresSystemDbInfo extends AbstractSystemDbInfo {

  /**
   * Set once a pgstattuple failure is seen and never reset.
   */
  private boolean hasNoExtension;

  PostgresSystemDbInfo(DatabasePersistencyService dbs) throws SQLException {
    super(dbs);
    initialize();
  }

  @Override
  public long getDiskSize() throws SQLException {
    return executeQueryGetLong("SELECT PG_DATABASE_SIZE(?) AS size", "size", getDatabaseName());
  }
  
  @Override
  public long getDiskSizeTable(String tableName) throws SQLException {
    return executeQueryGetLong("SELECT PG_RELATION_SIZE(?) AS size", "size", tableName);
  }
  
  @Override
  public float getFragmentationTable(String tableName) throws SQLException {
    if (hasNoExtension) {
      return Float.NaN;
    }
    try {
      // DEAD_TUPLE_PERCENT is already a percentage, so it is returned unscaled.
      return executeQueryGetFloat("SELECT DEAD_TUPLE_PERCENT FROM PGSTATTUPLE(?)", "DEAD_TUPLE_PERCENT", tableName);
    } catch (PersistencyException ex) {
      // Errors not mentioning pgstattuple also yield NaN but leave the flag clear, so the next
      // call queries again.
      analyzeProblem(ex);
      return Float.NaN;
    }
  }

  @Override
  public long getDiskSizeIndex(String indexName, String tableName) throws SQLException {
    indexName = quote(indexName);
    return executeQueryGetLong("SELECT PG_RELATION_SIZE(?) AS size", "size", indexName);
  }

  @Override
  public float getFragmentationIndex(String indexName, String tableName) throws SQLException {
    indexName = quote(indexName);
    if (hasNoExtension) {
      return Float.NaN;
    }
    try {
      return executeQueryGetFloat("SELECT DEAD_TUPLE_PERCENT FROM PGSTATTUPLE(?)", "DEAD_TUPLE_PERCENT", indexName);
    } catch (PersistencyException ex) {
      analyzeProblem(ex);
      return Float.NaN;
    }
  }

  private void analyzeProblem(PersistencyException ex) {
    // Any exception message containing the extension name is taken to mean the extension is
    // absent.
    if (ex.getMessage().contains("pgstattuple")) {
      hasNoExtension = true;
      messages.add("The database is missing the PGSTATTUPLE extension and therefore cannot gather all the information. "
              + "Use the following SQL statement to create the extension \"CREATE EXTENSION pgstattuple\"");
    }
  }

  /**
   * PostgreSQL folds unquoted names to lower case, so a name with any upper-case letter is wrapped
   * in double quotes; for example, MyIdx becomes "MyIdx", while my_idx is returned unchanged.
   */
  private String quote(String indexName) {
    if (indexName.toLowerCase().equals(indexName)) {
      return indexName;
    } else {
      return "\"" + indexName + "\"";
    }
  }

  @Override
  public List<SystemDbTrigger> readTriggers() {
    return dbs.execute(
        """
          SELECT TRIGGER_NAME, EVENT_OBJECT_TABLE, EVENT_MANIPULATION, ACTION_TIMING
          FROM information_schema.triggers
          WHERE TRIGGER_CATALOG = ?
          """,
        stmt -> {
          // In information_schema the catalog is the current database, so filtering on the
          // database name selects its triggers; columns 1 to 4 map directly onto name, table,
          // event and timing.
          stmt.setString(1, getDatabaseName());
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
