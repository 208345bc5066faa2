/*
 * Gives every user a full name by copying the login name into the Fullname column wherever that
 * column is blank. doConversion builds a query over id, name and full name of all users and hands
 * each row to convertUser through convertWithLog. convertUser issues an update only for blank full
 * names, so rows that already have one are left untouched and repeated runs change nothing
 * further.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Sets the full name in table 'IWA_User' to the user name for all users
 * whose 'Fullname' column is blank.
 */
public class UserFullNameConversion extends AbstractDatabaseContentConversion
{
  /**
   * Version 2 of the User table content, passed to the base class and reported by getVersion.
   */
  public static final int LATEST_VERSION = 2;

  public UserFullNameConversion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, UserConversionConstants.CLASS_NAME, LATEST_VERSION);
  }

  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection connection) throws Exception
  {
    final String sql = new StringBuilder()
            .append("SELECT ").append(quote(UserConversionConstants.USER_ID_COL))
                             .append(",").append(quote(UserConversionConstants.USER_NAME_COL))
                             .append(",").append(quote(UserConversionConstants.USER_FULLNAME_COL))
            .append(" FROM ").append(quote(UserConversionConstants.USER_TABLE))
            .toString();
    // The converter maps each result row's id, name and full name onto convertUser's parameters.
    Converter converter = (con, rs) -> convertUser(con, rs.getLong(UserConversionConstants.USER_ID_COL),
                                                        rs.getString(UserConversionConstants.USER_NAME_COL),
                                                        rs.getString(UserConversionConstants.USER_FULLNAME_COL));
    convertWithLog(connection, sql, converter, "full names");
  }

  private void convertUser(Connection connection, Long userId, String name, String fullname) throws SQLException
  {
    // isBlank treats null, "" and whitespace-only values alike, e.g. a user "jdoe" with full name
    // "  " gets "jdoe".
    if (StringUtils.isBlank(fullname)) // if no proper full name is set
    {
      // set full name = user name by default
      final String sql = new StringBuilder()
              .append("UPDATE ").append(quote(UserConversionConstants.USER_TABLE))
              .append(" SET ").append(quote(UserConversionConstants.USER_FULLNAME_COL)).append(" = ?")
              .append(" WHERE ").append(quote(UserConversionConstants.USER_ID_COL)).append(" = ?")
              .toString();

      // The statement is closed after each row; the update is keyed by user id, so it touches at
      // most the current user.
      try (PreparedStatement preparedStatement = connection.prepareStatement(sql))
      {
        preparedStatement.setString(1, name);
        preparedStatement.setLong(2, userId);
        preparedStatement.execute();
      }
    }
  }

  @Override
  public int getVersion()
  {
    return LATEST_VERSION;
  }

  @Override
  public String getSystemPropertyName()
  {
    return UserConversionConstants.SYSTEM_PROPERTY_NAME;
  }
}
