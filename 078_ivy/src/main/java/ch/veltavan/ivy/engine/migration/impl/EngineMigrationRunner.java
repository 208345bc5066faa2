/*
 * Executes an ordered list of migration tasks against the system database and reports progress to
 * a MigrationClient. run() opens and initialises a single connection and wraps it with the SQL
 * quoter in one MigrationContext shared by every task. For each task it sends a started event,
 * runs the task between log start and end, and sends done. The first failing task gets a failed
 * event and ends the loop by rethrowing, so later tasks do not run and the log's finish() is not
 * called.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.engine.migration.MigrationClient;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationEngines;
import ch.veltavan.ivy.engine.migration.MigrationEvent;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.SQLException;
import java.util.List;

public class EngineMigrationRunner {

  private final DatabaseConnectionConfiguration dbConnectionConfig;
  private final ISqlQuoter sqlQuoter;
  private final MigrationEngines engines;
  private final List<MigrationTask> tasks;

  public EngineMigrationRunner(DatabaseConnectionConfiguration dbConnectionConfig,
          ISqlQuoter sqlQuoter,
          MigrationEngines engines,
          List<MigrationTask> tasks) {
    this.dbConnectionConfig = dbConnectionConfig;
    this.sqlQuoter = sqlQuoter;
    this.engines = engines;
    this.tasks = tasks;
  }

  public void run(MigrationClient client) {
    // The connection stays open for the whole loop and is closed when run() returns or throws.
    try (var connection = DatabaseUtil.openConnectionAndInit(dbConnectionConfig)) {
      var systemDb = new MigrationContext.SystemDatabase(connection, sqlQuoter);
      var ctx = MigrationContext.of(engines, client, systemDb);

      ctx.log().start();

      for (MigrationTask task : tasks) {
        client.event(MigrationEvent.started(task));

        try {
          ctx.log().start(task);
          task.run(ctx);
          ctx.log().end();
          client.event(MigrationEvent.done(task));
        } catch (Exception ex) {
          ctx.log().end(ex);
          client.event(MigrationEvent.failed(task));
          // A RuntimeException is not caught by the SQLException handler below, which only sees
          // errors from opening or closing the connection.
          throw new RuntimeException(ex);
        }
      }
      ctx.log().finish();

    } catch (SQLException sqlEx) {
      throw new RuntimeException(sqlEx);
    }
  }

}
