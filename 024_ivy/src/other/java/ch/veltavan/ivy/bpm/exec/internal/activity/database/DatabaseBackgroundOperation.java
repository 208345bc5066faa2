/*
 * Runs one prepared DatabaseRequest as a background operation and keeps diagnostic attributes for
 * it. The database name is known up front. The external system URL and user name are filled in
 * only when the request fails and its external database can be resolved. Aborting stops both the
 * base operation and the request.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.processbean.DatabaseRequest;
import ch.veltavan.ivy.db.processbean.DatabaseRequestResult;

/**
 * Database query background operation implementation based on {@link AbstractBackgroundOperation}
 */
public class DatabaseBackgroundOperation extends AbstractBackgroundOperation<DatabaseRequestResult>
{
  private DatabaseRequest databaseRequest;

  public DatabaseBackgroundOperation(DatabaseExecutorConfig config, DatabaseRequest databaseRequest)
  {
    super(config.getError());
    this.databaseRequest = databaseRequest;
    addAttribute("DatabaseName", config.getExternalDatabaseName());
    // These two start as "?" and keep that value on success, or when a failed request has no
    // external database.
    addAttribute("ExternalSystemUrl", "?");
    addAttribute("ExternalSystemUserName", "?");
  }

  @Override
  public DatabaseRequestResult execute() throws Exception
  {
    try
    {
      return databaseRequest.perform();
    }
    catch (Exception ex)
    {
      // Set external system url if available
      IExternalDatabase externalDatabase = databaseRequest.getExternalDatabaseOrNull();
      if (externalDatabase != null)
      {
        DatabaseConnectionConfiguration databaseConnectionConfiguration = externalDatabase.getConfiguration()
                .getDatabaseConnectionConfiguration();
        addAttribute("ExternalSystemUrl", databaseConnectionConfiguration.getConnectionUrl());
        addAttribute("ExternalSystemUserName", databaseConnectionConfiguration.getUserName());
      }
      // Rethrown unchanged once the attributes are updated, so the failure still propagates.
      throw ex;
    }
  }

  @Override
  public void abort()
  {
    // The base operation is marked aborted before the request itself is told to stop.
    super.abort();
    databaseRequest.abort();
  }
}
