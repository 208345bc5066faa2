/*
 * Creates a throwaway schema with a minimal task table and inserts one task in state 9. The task's
 * delay timestamp is one millisecond after today's midnight. The test runs the converter job on
 * that row and expects state 4. The schema is dropped in finally, so a failed run leaves no schema
 * behind.
 */
package ch.veltavan.ivy.engine.migration.tasks.v091.v00066.taskunassgined;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationEngines;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * Runs on the PostgreSQL of this machine (user and database dbstep, see .ci/run), whose driver sends a date without
 * its time of day.
 */
class TaskStateUnassignedConverterJobTest
{
  @Test
  void unassignedTaskWhoseDelayExpiredEarlierTodayIsSuspended() throws Exception
  {
    // The current time in the name keeps runs from colliding with a schema left by an earlier run.
    String schema = "taskunassigned" + System.currentTimeMillis();
    try (var connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/dbstep", "dbstep", "dbstep"))
    {
      connection.createStatement().execute("CREATE SCHEMA " + schema);
      try
      {
        connection.createStatement().execute("CREATE TABLE " + schema + ".IWA_Task (TaskId BIGINT, State INTEGER, DelayTimestamp TIMESTAMP)");
        // Unqualified table names in the insert, the job and the final query all resolve to this
        // schema.
        connection.setSchema(schema);
        try (var insert = connection.prepareStatement("INSERT INTO IWA_Task VALUES (1, 9, ?)"))
        {
          // Midnight plus one millisecond is already past at run time, yet later than a parameter
          // carrying only today's date. The job must still treat the delay as over.
          insert.setTimestamp(1, new Timestamp(Timestamp.valueOf(LocalDate.now().atStartOfDay()).getTime() + 1));
          insert.executeUpdate();
        }
        // Quoter of the same database product as the connection.
        var db = new MigrationContext.SystemDatabase(connection, SqlQuoterFactory.getQuoter(WellKnownDatabaseProduct.POSTGRE_SQL));

        new TaskStateUnassignedConverterJob().run(MigrationContext.of(MigrationEngines.of(Path.of("old"), Path.of("new")), event -> {}, db));

        var state = connection.createStatement().executeQuery("SELECT State FROM IWA_Task");
        state.next();
        // There is a single row, so the result of next() is not checked.
        assertEquals(4, state.getInt(1));
      }
      finally
      {
        connection.createStatement().execute("DROP SCHEMA " + schema + " CASCADE");
      }
    }
  }
}
