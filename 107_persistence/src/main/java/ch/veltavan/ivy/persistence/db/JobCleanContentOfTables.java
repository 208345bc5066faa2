/*
 * Job that empties the tables of a database through DatabaseUtil. It passes an ordered table list
 * and per-table filter conditions. When the known-table flag is set, the order comes from a text
 * resource that belongs to the persistency service for the configured database; otherwise an empty
 * list is passed. Any failure is wrapped in a JobException.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

public class JobCleanContentOfTables extends AbstractJobAction
{
  /**
   * Per-table conditions: 0=1 is false for every row, and SecurityDescriptorId > 0 matches only
   * rows with a positive id.
   */
  private static final Map<String, String> DELETE_FILTERS = Map.of(
          "IWA_SecurityDescriptor", "SecurityDescriptorId > 0",
          "IWA_Version", "0=1",
          "IWA_Permission", "0=1",
          "IWA_PermissionGroup", "0=1",
          "IWA_PermissionGroupPermission", "0=1",
          "IWA_SecurityDescriptorType", "0=1"
  );

  private final DatabaseConnectionConfiguration dbConnectionConfig;
  private final String databaseName;
  private final boolean useKnownTableList;

  public JobCleanContentOfTables(DatabaseConnectionConfiguration dbConnectionConfig,
          String databaseName, boolean useKnownTableList)
  {
    super("Clean table content");
    this.dbConnectionConfig = dbConnectionConfig;
    this.databaseName = databaseName;
    this.useKnownTableList = useKnownTableList;
  }

  @Override
  public void execute(JobContext context) throws JobException
  {
    try
    {
      DatabaseUtil.clearDatabaseContent(dbConnectionConfig, databaseName, getSortedTableContentCleanList(), DELETE_FILTERS);
    }
    catch (Exception ex)
    {
      throw new JobException(ex);
    }
  }

  private List<String> getSortedTableContentCleanList() throws IOException
  {
    if (!useKnownTableList)
    {
      return List.of();
    }

    DatabasePersistencyService service = DatabasePersistencyServiceFactory
            .createDatabasePersistencyService(dbConnectionConfig);
    // The resource is looked up next to the runtime class of the created service, so each service
    // implementation can ship its own table order.
    URL ressourceUrl = service.getClass().getResource("SortedTableContentDeleteList.txt");
    String content = IOUtils.toString(ressourceUrl, StandardCharsets.ISO_8859_1);

    // The result holds one table name per line, trimmed, in file order.
    return content.lines().map(String::trim).collect(Collectors.toList());
  }
}
