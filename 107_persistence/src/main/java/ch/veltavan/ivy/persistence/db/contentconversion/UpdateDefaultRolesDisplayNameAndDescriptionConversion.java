/*
 * Rewrites the display name and description of two built-in roles in IWA_Role, once, under the
 * Role version property. Each UPDATE matches a role by Name and by its current
 * DisplayNameTemplate, so rows already changed or customised are left alone and a rerun changes
 * nothing. The two statements run in order on the transaction's connection; a failure in either
 * one stops the conversion before the version is stored.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

public class UpdateDefaultRolesDisplayNameAndDescriptionConversion extends AbstractDatabaseContentConversion
{
  private static final String CLASS_NAME = "Role";
  private static final int LATEST_VERSION = 1;
  /**
   * The WHERE compares against the old template text; a row holding any other display name is not
   * touched.
   */
  private static final String UPDATE_EVERYBODY_STMT =
          "UPDATE IWA_Role "
          + "SET DisplayNameTemplate = 'Everybody', DisplayDescriptionTemplate = 'Top level role' "
          + "WHERE Name = 'Everybody' "
          + "AND DisplayNameTemplate = 'Top level role'";
  private static final String UPDATE_SYSADMIN_STMT =
          "UPDATE IWA_Role "
          + "SET DisplayNameTemplate = 'System Administrator', "
             + "DisplayDescriptionTemplate = 'Technical ivy system role' "
          + "WHERE Name = 'SystemAdministrator' "
          + "AND DisplayNameTemplate = 'Users that own this role can administrator the Xpert.ivy system'";

  public UpdateDefaultRolesDisplayNameAndDescriptionConversion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, CLASS_NAME, LATEST_VERSION);
  }

  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection dbConnection) throws Exception
  {
    // Both updates must succeed before the base class sets the Role version to 1.
    executeSql(dbConnection, UPDATE_EVERYBODY_STMT);
    executeSql(dbConnection, UPDATE_SYSADMIN_STMT);
  }

  @Override
  public int getVersion()
  {
    return LATEST_VERSION;
  }

  @Override
  public String getSystemPropertyName()
  {
    return SYSTEM_PROPERTY_PREFIX + CLASS_NAME;
  }
}
