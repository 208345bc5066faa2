/*
 * Fills the UUID column of IWA_Task and IWA_Case with random UUIDs as migration task 124. run uses
 * a fresh Converter for each table, so its progress counters start at zero per table.
 * Converter.update first counts the table's rows for logging. It then repeatedly selects up to
 * PAGE_SIZE ids whose UUID is still null, ordered by id, and writes one random UUID per id in a
 * single JDBC batch. The loop ends when a page comes back empty.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00124.uuidtaskcase;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddUuidToTaskAndCase implements MigrationTask {

  @Override
  public String name() {
    return "Add UUID to IWA_Task and IWA_Case in system database";
  }

  @Override
  public String description() {
    return "Fill up the columns <code>IWA_Case.UUID</code> and <code>IWA_Task.UUID</code> in system database with a randomly generated UUID (Universally Unique Identifier).";
  }

  @Override
  public void run(MigrationContext ctx) {
    new Converter(ctx).update("IWA_Task", "TaskId");
    new Converter(ctx).update("IWA_Case", "CaseId");
  }

  @Override
  public int version() {
    return 124;
  }

  private static final class Converter {
    /**
     * Maximum number of ids fetched and updated in one round.
     */
    private static final int PAGE_SIZE = 1000;

    private final MigrationContext ctx;
    /**
     * Running total of rows batched so far in this table, logged against totalCount.
     */
    private long counter = 0L;
    private long totalCount = 0L;

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
    }

    private void update(String table, String column) {
      // Built once per table, because the page-size clause depends on the database product.
      String limit = limit();
      try (Statement statement = ctx.db().createStatement()) {
        try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
          // COUNT(*) always yields exactly one row, so next() is not checked.
          resultSet.next();
          // Counts every row, including those that already have a UUID, so the logged counter can
          // finish below this total.
          totalCount = resultSet.getLong(1);
          ctx.log().info("Found " + totalCount + " records in " + table);
        }
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }

      boolean foundResults = true;
      while (foundResults) {
        var pagedResultList = new ArrayList<Long>();

        try (Statement statement = ctx.db().createStatement()) {
          // Always reads the first page, because rows updated in the previous round no longer
          // match UUID IS NULL; for example, 2500 null rows are handled as 1000, 1000 and 500, and
          // then an empty page.
          try (ResultSet resultSet = statement.executeQuery("SELECT " + column + " FROM " + table + " WHERE UUID IS NULL" + " ORDER BY " + column + " " + limit)) {
            while (resultSet.next()) {
              pagedResultList.add(resultSet.getLong(column));
            }
          }
        }
        catch (SQLException ex) {
          throw new RuntimeException(ex);
        }

        // An empty page means no row is left without a UUID, which ends the loop.
        if (pagedResultList.isEmpty()) {
          foundResults = false;
        }
        else {
          updateUUID(pagedResultList, table, column);
        }
      }
    }

    private String limit() {
      try {
        String limit = "LIMIT " + PAGE_SIZE;
        // The product name is lowercased so the contains checks ignore case; any other product
        // keeps the LIMIT form.
        String databaseName = ctx.db().connection().getMetaData().getDatabaseProductName().toLowerCase();

        // SQL Server and Oracle use the OFFSET/FETCH syntax instead of LIMIT
        if (databaseName.contains("microsoft") || databaseName.contains("oracle")) {
          limit = "OFFSET 0 ROWS FETCH NEXT " + PAGE_SIZE + " ROWS ONLY";
        }

        return limit;
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }

    private void updateUUID(List<Long> pagedResultList, String table, String column) {
      try (var update = ctx.db().prepareStatement("UPDATE " + table + " SET UUID = ? WHERE " + column + " = ?")) {
        for (Long id : pagedResultList) {
          // Each id gets its own freshly generated UUID.
          update.setString(1, UUID.randomUUID().toString());
          update.setLong(2, id);
          update.addBatch();
        }
        // Incremented before executeBatch, so the log shows rows about to be written, not
        // confirmed ones.
        counter = counter + pagedResultList.size();
        ctx.log().info("Updating records in " + table + " [" + counter + "/" + totalCount + "] ...");
        update.executeBatch();
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

}
