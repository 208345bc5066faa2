/*
 * Runs a prepared database request as a background operation and tags it with the database name
 * plus URL and user attributes. The URL and user attributes are filled with real values only when
 * the request throws. Aborting stops both the base operation and the request itself.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.database;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.processbean.DatabaseRequest;
import ch.veltavan.ivy.db.processbean.DatabaseRequestResult;

public class DatabaseBackgroundOperation extends AbstractBackgroundOperation<DatabaseRequestResult>
{
  private final DatabaseRequest databaseRequest;
  
  public DatabaseBackgroundOperation(DatabaseExecutorConfig config, DatabaseRequest databaseRequest)
  {
    super(config.getError());
    this.databaseRequest = databaseRequest;
    addAttribute("DatabaseName", config.getExternalDatabaseName());
    // The "?" placeholders keep these attributes present on success. The catch block overwrites
    // them with the configured URL and user when the request fails.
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
    catch(Exception ex)
    {
      databaseRequest.getExternalDatabase()
        .map(IExternalDatabase::getConfiguration)
        .ifPresent(config -> {
          addAttribute("ExternalSystemUrl", config.url());
          addAttribute("ExternalSystemUserName", config.user());          
        });
      // Rethrows the original exception after tagging, so the failure still propagates to the
      // caller.
      throw ex;
    }
  }
  
  @Override
  public void abort()
  {
    super.abort();
    databaseRequest.abort();
  }

}
