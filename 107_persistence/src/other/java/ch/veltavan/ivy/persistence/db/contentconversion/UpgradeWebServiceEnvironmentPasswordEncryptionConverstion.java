/*
 * Re-encrypts the Password column of every row of IWA_WebServiceEnvironment, keyed by
 * WebServiceEnvironmentId, through the shared password conversion at version 1.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class UpgradeWebServiceEnvironmentPasswordEncryptionConverstion extends AbstractUpgradePasswordEncryptionConversion
{
  private static final Table WEB_SERVICE_ENVIRONMENT = new Table("WebServiceEnvironment", "WebServiceEnvironmentId", "Password", 1);
  
  public UpgradeWebServiceEnvironmentPasswordEncryptionConverstion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, WEB_SERVICE_ENVIRONMENT);
  }
}
