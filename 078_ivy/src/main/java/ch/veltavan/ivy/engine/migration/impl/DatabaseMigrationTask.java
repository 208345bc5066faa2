/*
 * Wraps one product-specific SQL script as a migration step that raises the system database schema
 * by one version. all() creates one task per version from the current one up to 171. For each
 * version it loads the script through DatabaseScriptLoader and fills in the conversion properties
 * before wrapping it. run() executes the script on the context's connection and sends each output
 * line to the migration log.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.engine.migration.tasks.DatabaseScriptLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DatabaseMigrationTask implements MigrationTask {

  private final int version;
  private final int nextVersion;
  private final DatabaseScript script;

  public DatabaseMigrationTask(int version, DatabaseScript script) {
    this.version = version;
    // The name reports the target version, e.g. the task with version 170 is called "Upgrade
    // System Database to Version 171".
    this.nextVersion = version + 1;
    this.script = script;
  }

  @Override
  public String name() {
    return "Upgrade System Database to Version " + nextVersion;
  }

  @Override
  public int version() {
    return this.version;
  }

  @Override
  public String script() {
    return script.getScript();
  }

  @Override
  public String description() {
    return null;
  }

  @Override
  public void run(MigrationContext ctx) {
    try {
      // A SQLException is wrapped unchecked, so EngineMigrationRunner's per-task catch logs the
      // task as failed and stops the run.
      script.execute(ctx.db().connection(), line -> ctx.log().info(line));
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static List<DatabaseMigrationTask> all(DatabaseProduct product,
          int currentDatabaseVersion,
          Map<String, String> conversionProperties) {
    var tasks = new ArrayList<DatabaseMigrationTask>();
    // Example: current version 170 yields tasks 170 and 171, while 172 or higher yields an empty
    // list.
    for (int version = currentDatabaseVersion; version < 172; version++) {
      var script = DatabaseScriptLoader.get(version, product);
      // Properties are replaced before the task is created, so run() executes script text that
      // already holds the conversion values.
      script.replaceProperties(conversionProperties);
      tasks.add(new DatabaseMigrationTask(version, script));
    }
    return tasks;
  }

}
