/*
 * Deletes application rows whose name matches the pattern "System" through LIKE. The bound value
 * holds no wildcard characters, so it only matches names equal to that text, with case handling
 * left to the database.
 */
package ch.veltavan.ivy.persistence.db.convert102;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;

/**
 * Deletes the legacy 'System' application.
 */
public class RemoveLegacySystemApp extends DatabaseMigration {

  public RemoveLegacySystemApp() {
    super("Remove LTS7 System app");
  }

  @Override
  public int version() {
    return 110;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    try (PreparedStatement remove = ctx.prepareStatement("DELETE FROM IWA_Application WHERE name LIKE ?")) {
      remove.setString(1, "System");
      ctx.log().info(remove.toString());
      // The number of deleted rows is only logged. Zero deletions is not treated as an error.
      int affectedRows = remove.executeUpdate();
      ctx.log().info("Deleted " + affectedRows + " applications in IWA_Application");
    }
  }

}
