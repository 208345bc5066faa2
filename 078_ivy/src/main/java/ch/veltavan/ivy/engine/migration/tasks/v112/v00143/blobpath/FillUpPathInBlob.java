/*
 * Fills the new IWA_Blob.Path column from the legacy FilePath column for every blob whose Path is
 * still null. execute counts all blobs for progress, then fetches id and FilePath pairs in pages
 * of up to 1000 ordered by id. update rewrites each pair and writes the page as one JDBC batch.
 * Paths under a case's Documents folder are rebuilt around the case UUID, which CaseCache looks up
 * in IWA_Case once per case id. All other paths get a workflow prefix. The loop ends on an empty
 * page, which depends on each update leaving Path non-null.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00143.blobpath;

import static java.util.Objects.nonNull;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillUpPathInBlob implements MigrationTask
{

  /**
   * Table and column names shared by the queries and the task name. In SQL, Path is always passed
   * through the database quoter, while the other names are written plain.
   */
  private static final String IWA_BLOB = "IWA_Blob";
  private static final String BLOB_PATH = "Path";
  private static final String BLOB_ID = "BlobId";
  private static final String FILE_PATH = "FilePath";

  private final class Converter
  {

    private final static int PAGE_SIZE = 1000;
    private final MigrationContext ctx;
    private final CaseCache caseCache;
    private long counter = 0;
    private long totalCount = 0;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
      caseCache = new CaseCache();
    }

    private void execute()
    {
      var limit = limit();
      try (var statement = ctx.db().createStatement())
      {
        try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM IWA_Blob"))
        {
          resultSet.next();
          totalCount = resultSet.getLong(1);
          ctx.log().info("Found "+totalCount+" blobs in "+IWA_BLOB);
        }
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
      boolean keepGoing = true;
      while (keepGoing)
      {
        ArrayList<OldData> oldDatas = new ArrayList<>();

        var sql = new StringBuilder();
        sql.append("SELECT BlobId, FilePath FROM IWA_Blob WHERE ");
        ctx.db().quoter().quoteIdentifier(BLOB_PATH, sql);
        // The page always starts at offset zero because rows written in the previous round no
        // longer match Path IS NULL.
        sql.append(" IS NULL ORDER BY BlobId " + limit);
        try (var statement = ctx.db().connection().createStatement())
        {
          try (ResultSet resultSet = statement.executeQuery(sql.toString()))
          {
            while (resultSet.next())
            {
              var id = resultSet.getLong(BLOB_ID);
              var filePath = resultSet.getString(FILE_PATH);
              oldDatas.add(new OldData(id, filePath));
            }
          }
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
        if (oldDatas.isEmpty())
        {
          keepGoing = false;
          continue;
        }
        update(oldDatas);
      }
    }

    private String limit()
    {
      try
      {
        String limit = "LIMIT " + PAGE_SIZE;
        var dbName = ctx.db().connection().getMetaData().getDatabaseProductName().toLowerCase();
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

    private void update(List<OldData> oldDatas)
    {
      var sql = new StringBuilder();
      sql.append("UPDATE IWA_Blob SET ");
      ctx.db().quoter().quoteIdentifier(BLOB_PATH, sql);
      sql.append(" = ? WHERE BlobId = ?");
      try (var update = ctx.db().connection().prepareStatement(sql.toString()))
      {
        for (var oldData : oldDatas)
        {
          var legacyFilePath = oldData.filePath();
          var legacyFilePathParts = legacyFilePath.split("/");
          var newPath = oldData.filePath;
          // A legacy path such as files/x/42/Documents/a/b.pdf splits into six parts, with case id
          // 42 at index 2. At least five parts are needed so that something follows Documents;
          // files/x/42/Documents alone takes the workflow branch. Index 1 is not checked.
          if (legacyFilePathParts.length > 4 && "files".equals(legacyFilePathParts[0])
                  && "Documents".equals(legacyFilePathParts[3]))
          {
            // parts[0] == files
            // parts[2] == caseId
            // parts[3] == Documents
            // parts[4] == actual file structure, has to be added to path
            var caseIdString = legacyFilePathParts[2];
            try
            {
              long caseId = Long.parseLong(caseIdString);
              String uuid = caseCache.getUUID(caseId);
              // If the case row is missing, the cache returns invalid and newPath keeps the legacy
              // FilePath unchanged. With UUID U, the example above becomes case/U/a/b.pdf.
              if (!"invalid".equals(uuid))
              {
                newPath = "case/" + uuid;
                for (var i=4; i<legacyFilePathParts.length; i++)
                {
                  var part = legacyFilePathParts[i];
                  newPath += ("/" + part);
                }
              }
            }
            catch (NumberFormatException ex)
            {
              // A non-numeric case id is only logged. The row still gets its unchanged FilePath as
              // Path, so it does not come up in a later page.
              ctx.log().warn("Can not convert blob file path to new path because case id is not a number " + caseIdString);
            }
          }
          else
          {
            // Any path outside the case Documents layout, such as docs/report.txt, becomes
            // workflow/docs/report.txt.
            newPath = "workflow/" + oldData.filePath;
          }
          update.setString(1, newPath);
          update.setLong(2, oldData.id);
          update.addBatch();
        }
        counter += oldDatas.size();
        ctx.log().info("Updating blobs in "+IWA_BLOB+" ["+counter+"/"+totalCount+"] ...");
        update.executeBatch();
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    /**
     * Keeps case UUID lookups for the whole run, so blobs of the same case cost a single query. A
     * case id with no row is stored as the marker invalid so that it is not queried again.
     */
    private class CaseCache
    {
      private final Map<Long, String> cache = new HashMap<>();

      public String getUUID(long caseId)
      {
        var id = cache.get(caseId);
        if (nonNull(id))
        {
          return id;
        }
        try (var stmt = ctx.db().prepareStatement("SELECT UUID FROM IWA_Case WHERE CaseId = ?"))
        {
          stmt.setLong(1, caseId);
          try (ResultSet result = stmt.executeQuery())
          {
            if (result.next())
            {
              String uuid = result.getString("UUID");
              cache.put(caseId, uuid);
              return uuid;
            }
          }
          cache.put(caseId, "invalid");
          return "invalid";
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
      }
    }

    private record OldData(long id, String filePath)
    {
    }

  }

  @Override
  public String name()
  {
    return "Fill up "+IWA_BLOB+"."+BLOB_PATH+" from "+IWA_BLOB+"."+FILE_PATH;
  }

  @Override
  public String description()
  {
    return """
      Fill up column <code>IWA_Blob.Path</code> from <code>IWA_Blob.FilePath</code>. The new <code>IWA_Blob.Path</code> is a more friendly designed path.
      For backward-compatibility <code>IWA_Blob.FilePath</code> still exists.
      """;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).execute();
  }

  @Override
  public int version()
  {
    return 143;
  }
}
