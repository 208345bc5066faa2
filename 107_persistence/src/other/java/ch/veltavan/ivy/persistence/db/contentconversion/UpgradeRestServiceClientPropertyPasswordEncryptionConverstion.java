/*
 * Re-encrypts the Value column of IWA_RestServiceClientProperty only in rows whose IsPassword
 * equals 1, leaving other property values as they are; rows are keyed by RestClientPropertyId.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class UpgradeRestServiceClientPropertyPasswordEncryptionConverstion extends AbstractUpgradePasswordEncryptionConversion
{
  private static final Table REST_SERVICE_CLIENT_PROPERTY = new Table("RestServiceClientProperty", "RestClientPropertyId", "Value", 1, "IsPassword", 1);
  
  public UpgradeRestServiceClientPropertyPasswordEncryptionConverstion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, REST_SERVICE_CLIENT_PROPERTY);
  }
}
