/*
 * Replaces each user password in IWA_User that starts with the 0xff marker with a hash of its
 * decoded text, through the base conversion at version 1 under the class name User. doConversion
 * selects id, name and password of all users, and convertWithLog hands each row to convertUser,
 * which updates that row alone. Passwords without the marker are logged as errors and left
 * unchanged.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("nls")
/**
 * Convert all encoded user passwords into hashed ones.
 */
public class PasswordHashConversion extends AbstractDatabaseContentConversion
{

  private static final Logger LOGGER = Logger.getLogger(PasswordHashConversion.class);
  public static final int LATEST_VERSION = 1;

  public PasswordHashConversion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, "User", LATEST_VERSION);
  }

  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection connection) throws Exception
  {
    String sql =
            "SELECT "
                    + quote("UserId") + ","
                    + quote("Name") + ","
                    + quote("UserPassword")
                    + " FROM " + quote("IWA_User");
    Converter converter = (con, rs) -> {
      convertUser(con, rs.getLong("UserId"), rs.getString("Name"), rs.getString("UserPassword"));
    };
    convertWithLog(connection, sql, converter, "user passwords");
  }

  private void convertUser(Connection connection, Long userId, String name, String password) throws SQLException
  {
    API.checkParameterNotNull(userId, "userId");
    // A null password also fails this check, because StringUtils.startsWith returns false for
    // null, so it is skipped.
    if (!StringUtils.startsWith(password, OLD_ENCODING_VERSION))
    {
      LOGGER.error("Wrong password format for user '" + userId + ":" + name + "', do not convert it (can not login)");
      return;
    }

    String sql =
            "UPDATE " + quote("IWA_User")
                    + " SET " + quote("UserPassword") + " = ?"
                    + " WHERE " + quote("UserId") + " = ?";
    // The update runs on the connection that is still reading the result set, one statement per
    // user.
    try (PreparedStatement preparedStatement = connection.prepareStatement(sql))
    {
      String convertedPassword = convertPassword(password);
      preparedStatement.setString(1, convertedPassword);
      preparedStatement.setLong(2, userId);
      preparedStatement.execute();
    }
  }

  private String convertPassword(String password)
  {
    // Decoding runs in its own transaction from the service; the decoded text is then hashed by
    // HashedPasswordVerifier.
    String decodedPassword = persistencyService.transaction().executeAndGet(
            transaction -> this.decode(transaction, password));
    return HashedPasswordVerifier.hash(decodedPassword);
  }

  @Override
  public int getVersion()
  {
    return LATEST_VERSION;
  }

  @Override
  public String getSystemPropertyName()
  {
    // Equals the name the base class uses for its version property, since it is built from the
    // same class name "User".
    return SYSTEM_PROPERTY_PREFIX + "User";
  }
}
