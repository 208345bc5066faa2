/*
 * Re-encrypts UserPassword in every row of IWA_ExternalNamingAndDirectory, identified by
 * ExternalNamingAndDirectoryId, using the shared password conversion with version 1 and no row
 * filter.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class UpgradeExternalNamingAndDirectoryPasswordEncryptionConverstion extends AbstractUpgradePasswordEncryptionConversion
{
  private static final Table EXTERNAL_NAMING_AND_DIRECTORY = new Table("ExternalNamingAndDirectory", "ExternalNamingAndDirectoryId", "UserPassword", 1);
  
  public UpgradeExternalNamingAndDirectoryPasswordEncryptionConverstion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, EXTERNAL_NAMING_AND_DIRECTORY);
  }
}
