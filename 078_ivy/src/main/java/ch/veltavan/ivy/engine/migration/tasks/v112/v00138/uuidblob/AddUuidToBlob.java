/*
 * Gives each IWA_Blob row whose UUID is null a freshly generated random UUID, working in pages of
 * up to 1000 ids. It first counts all rows for progress logging. It then repeatedly selects the
 * lowest ids that still lack a UUID and updates them in one JDBC batch, until a select comes back
 * empty. The loop only advances because each batch fills the UUIDs it selected, which removes
 * those rows from the next page.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00138.uuidblob;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddUuidToBlob implements MigrationTask
{
  @Override
  public String name()
  {
    return "Add UUID to IWA_Blob in system database";
  }

  @Override
  public String description()
  {
    return "Fill up the column <code>IWA_Blob.UUID</code> in system database with a randomly generated UUID (Universally Unique Identifier).";
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).execute();
  }

  private static final class Converter
  {

    private final static int PAGE_SIZE = 1000;
    private final MigrationContext ctx;
    /**
     * counter grows by each page size. totalCount counts all rows of the table, not only those
     * lacking a UUID, so the logged progress can finish below it.
     */
    private long counter = 0;
    private long totalCount = 0;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
    }

    private void execute()
    {
      update("IWA_Blob", "BlobId");
    }

    private void update(String table, String column)
    {
      var limit = limit();
      {
        try (var statement = ctx.db().createStatement())
        {
          try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM "+table))
          {
            resultSet.next();
            totalCount = resultSet.getLong(1);
            ctx.log().info("Found "+totalCount+" blobs in "+table);
          }
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
      }
      boolean keepGoing = true;
      while (keepGoing)
      {
        List<Long> ids = new ArrayList<>();

        try (var statement = ctx.db().createStatement())
        {
          // The offset is always zero. Rows written by the previous page no longer match UUID IS
          // NULL, so each select starts at the remaining rows.
          try (ResultSet resultSet = statement.executeQuery("SELECT "+column+" FROM "+table+" WHERE UUID IS NULL ORDER BY " + column + " " + limit))
          {
            while (resultSet.next())
            {
              ids.add(resultSet.getLong(column));
            }
          }
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
        if (ids.isEmpty())
        {
          keepGoing = false;
          continue;
        }
        updateUUID(ids, table, column);
      }
    }

    private String limit()
    {
      try
      {
        String limit = "LIMIT " + PAGE_SIZE;
        var dbName = ctx.db().connection().getMetaData().getDatabaseProductName().toLowerCase();
        // SQL Server and Oracle are recognised by product name and use the OFFSET/FETCH clause.
        // Every other database gets LIMIT, for example LIMIT 1000.
        if (dbName.contains("microsoft") || dbName.contains("oracle"))
        {
          limit = "OFFSET 0 ROWS FETCH NEXT " + PAGE_SIZE + " ROWS ONLY";
        }
        return limit;
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    private void updateUUID(List<Long> ids, String table, String column)
    {
      try
      {
        try (var update = ctx.db().prepareStatement("UPDATE " + table + " SET UUID = ? WHERE " + column + " = ?"))
        {
          for (var id : ids)
          {
            // Each row gets its own randomUUID call rather than one value shared by the whole
            // batch.
            update.setString(1, UUID.randomUUID().toString());
            update.setLong(2, id);
            update.addBatch();
          }
          // counter is raised before the batch runs, so the logged count already includes the page
          // being written.
          counter += ids.size();
          ctx.log().info("Updating blobs in "+table+" ["+counter+"/"+totalCount+"] ...");
          update.executeBatch();
        }
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
    }

  }

  @Override
  public int version()
  {
    return 138;
  }
}
