/*
 * Deletes the legacy System application rows from IWA_Application and logs both the statement and
 * the number of rows removed; SQL failures are rethrown unchecked.
 */
package ch.veltavan.ivy.engine.migration.tasks.v100.v00110.removesystemapp;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.SQLException;

public class RemoveLegacySystemApp implements MigrationTask {

  @Override
  public String name() {
    return "Remove LTS7 System app";
  }

  @Override
  public String description() {
    return "Remove <code>System</code> application from <code>IWA_Application</code>. "
            + "The <code>System<c/ode> application has been renamed to <code>system</code>.";
  }

  @Override
  public int version() {
    return 110;
  }

  @Override
  public void run(MigrationContext ctx) {
    try (var statement = ctx.db().prepareStatement("DELETE FROM IWA_Application WHERE name LIKE ?")) {
      // The pattern contains no % or _ wildcards, so LIKE matches only names equal to System;
      // whether other letter cases also match depends on the database's collation.
      statement.setString(1, "System");
      ctx.log().info(statement.toString());
      var updated = statement.executeUpdate();
      ctx.log().info("Deleted " + updated + " applications in IWA_Application");
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
