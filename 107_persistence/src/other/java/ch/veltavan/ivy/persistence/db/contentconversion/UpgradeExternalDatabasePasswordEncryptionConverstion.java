/*
 * Re-encrypts the UserPassword column of every row of IWA_ExternalDatabase, keyed by
 * ExternalDatabaseId, through the shared password conversion at version 1.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class UpgradeExternalDatabasePasswordEncryptionConverstion extends AbstractUpgradePasswordEncryptionConversion
{
  private static final Table EXTERNAL_DATABASES = new Table("ExternalDatabase", "ExternalDatabaseId", "UserPassword", 1);
  
  public UpgradeExternalDatabasePasswordEncryptionConverstion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, EXTERNAL_DATABASES);
  }
}
