/*
 * Adds a security system row named "default" with id 1, unless a row with that name already
 * exists. Converter holds the migration context for its helper queries. It checks for the row,
 * derives the next security descriptor id, inserts the descriptor, and then inserts the system row
 * that references it. The descriptor is inserted first because the system row stores its id.
 */
package ch.veltavan.ivy.persistence.db.convert102;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateDefaultSecuritySystem extends DatabaseMigration {

  private static final String DEFAULT_SECURITY_SYSTEM_NAME = "default";

  public CreateDefaultSecuritySystem() {
    super("Create default security system");
  }

  @Override
  public int version() {
    return 102;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    new Converter(ctx).execute();
  }

  private static final class Converter {

    private final DatabaseMigrationContext ctx;

    private Converter(DatabaseMigrationContext ctx) {
      this.ctx = ctx;
    }

    private void execute() throws SQLException {
      // When the row exists, nothing is inserted, so running this migration again adds no
      // duplicate.
      if (exists()) {
        ctx.log().info("Skip: '" + DEFAULT_SECURITY_SYSTEM_NAME + "' security system already exists");
        return;
      }

      // For example, if the highest existing id is 7, this yields 8. If the table is empty, it
      // yields 2.
      long securityDescriptorId = newIdSecurityDescriptor();
      ctx.log().info("Security Descriptor ID for new default security system " + securityDescriptorId);

      // No column list is given, so the values bind to the table's columns in their declared
      // order.
      try (PreparedStatement insert = ctx.prepareStatement("INSERT INTO IWA_SecurityDescriptor VALUES (?, ?)")) {
        insert.setLong(1, securityDescriptorId);
        // The second column is always set to 1.
        insert.setLong(2, 1);
        ctx.log().info(insert.toString());
        int affectedRows = insert.executeUpdate();
        ctx.log().info("Inserted " + affectedRows + " security descriptor in IWA_SecurityDescriptor");
      }

      try (PreparedStatement insert = ctx.prepareStatement("INSERT INTO IWA_SecuritySystem VALUES (?, ?, ?)")) {
        // The security system id is fixed at 1 rather than derived like the descriptor id.
        insert.setLong(1, 1);
        insert.setString(2, DEFAULT_SECURITY_SYSTEM_NAME);
        insert.setLong(3, securityDescriptorId);
        ctx.log().info(insert.toString());
        int affectedRows = insert.executeUpdate();
        ctx.log().info("Inserted " + affectedRows + " security system in IWA_SecuritySystem");
      }

    }

    /**
     * Scans every row and compares Name with "default" by exact, case-sensitive equality. Null
     * names never match.
     */
    private boolean exists() throws SQLException {
      String sql = "SELECT * FROM IWA_SecuritySystem";
      ctx.log().info(sql);
      try (Statement statement = ctx.createStatement();
              ResultSet result = statement.executeQuery(sql)) {
        while (result.next()) {
          String name = result.getString("Name");
          if ("default".equals(name)) {
            return true;
          }
        }
        return false;
      }
    }

    private long newIdSecurityDescriptor() throws SQLException {
      // The id starts at 1 and is incremented in both branches, so the result is never below 2.
      long securityDescriptorId = 1;
      // Sorting in descending order puts the current maximum in the first row, which is the only
      // row read.
      String sql = "SELECT SecurityDescriptorId FROM IWA_SecurityDescriptor ORDER BY SecurityDescriptorId DESC";
      try (Statement s = ctx.connection().createStatement();
              ResultSet r = s.executeQuery(sql);) {
        if (r.next()) {
          securityDescriptorId = r.getLong("SecurityDescriptorId");
          ++securityDescriptorId;
        } else {
          ++securityDescriptorId;
        }
      }
      return securityDescriptorId;
    }

  }
}
