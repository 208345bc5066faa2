/*
 * Shared table name, column names and version property name used by the user table conversions,
 * with the property name built from CLASS_NAME as "Internal.TableContentVersion.User".
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

/**
 * User conversion constants.
 *
 */
public class UserConversionConstants
{
  static final String USER_TABLE = "IWA_User";
  static final String CLASS_NAME = "User";
  public static final String SYSTEM_PROPERTY_NAME = "Internal.TableContentVersion." + CLASS_NAME;

  // fields
  static final String USER_ID_COL = "UserId";
  static final String USER_NAME_COL = "Name";
  static final String USER_FULLNAME_COL = "Fullname";
  static final String PASSWORD_COL = "UserPassword";

}
