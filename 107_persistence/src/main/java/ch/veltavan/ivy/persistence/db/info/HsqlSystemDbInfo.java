/*
 * Runs the shared initialization from its constructor and overrides only trigger reading, which
 * uses the standard `INFORMATION_SCHEMA.TRIGGERS` view; sizes and fragmentation keep the base
 * sentinels.
 */
package ch.veltavan.ivy.persistence.db.info;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class HsqlSystemDbInfo extends AbstractSystemDbInfo
{
  HsqlSystemDbInfo(DatabasePersistencyService dbs) throws SQLException
  {
    super(dbs);
    this.initialize();
  }

  @Override
  public List<SystemDbTrigger> readTriggers()
  {
    String sql = """
            SELECT TRIGGER_NAME, EVENT_OBJECT_TABLE, EVENT_MANIPULATION, ACTION_TIMING, TRIGGER_SCHEMA
            FROM INFORMATION_SCHEMA.TRIGGERS
            """;
    return dbs.execute(sql, stmt -> {
      try (var results = stmt.executeQuery())
      {
        var triggers = new ArrayList<SystemDbTrigger>();
        while (results.next())
        {
          // Columns are read by position: name, table, event and timing.
          triggers.add(new SystemDbTrigger(
                  results.getString(1),
                  results.getString(2),
                  results.getString(3),
                  results.getString(4)));
        }
        return triggers;
      }
    });
  }
}
