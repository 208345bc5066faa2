/*
 * Renames the system property key Elasticsearch.IndexName to Elasticsearch.IndexNamePrefix with
 * one UPDATE, keeping its value; it runs as the SystemProperty content conversion with version 1,
 * both handed to the superclass.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

public class MigrateIndexNameToIndexNamePrefixSystemProperty extends AbstractDatabaseContentConversion
{

  private static final String CLASS_NAME = "SystemProperty";
  private static final int LATEST_VERSION = 1;
  private static final String UPDATE_QUERY = "UPDATE IWA_SystemProperty SET PropertyName = 'Elasticsearch.IndexNamePrefix' WHERE PropertyName = 'Elasticsearch.IndexName'";

  public MigrateIndexNameToIndexNamePrefixSystemProperty(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, CLASS_NAME, LATEST_VERSION);
  }
  
  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection dbConnection)
          throws Exception
  {
    // A database without a row under the old name is left unchanged, since the UPDATE then matches
    // nothing.
    executeSql(dbConnection, UPDATE_QUERY);
  }
}
