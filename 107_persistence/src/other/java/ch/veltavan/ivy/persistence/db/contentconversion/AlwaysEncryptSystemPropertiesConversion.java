/*
 * Encrypts, in one transaction run by the persistency service, those of the seven system
 * properties listed below whose values are stored with the encrypted flag unset. For each property
 * name, alwaysConvert selects the matching row and, if its flag is not positive, encodes the value
 * and writes it back with the flag set to 1. The class extends nothing and checks no content
 * version, so convert does this work on every call. Rows already flagged as encrypted are left
 * untouched, so repeated calls do not encode a value twice.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encrypts the password system properties that are still stored unencrypted
 * by updating the database directly.
 */
class AlwaysEncryptSystemPropertiesConversion
{
  /**
   * Property names that alwaysConvert checks, in insertion order; filled once by the static block
   * below.
   */
  private static final List<String> SYSTEM_PROPS_WITH_PASSWORDS = new ArrayList<String>();
  static final String TABLE_NAME = "IWA_SystemProperty";
  static final String TABLE_PROPERTY_NAME = "PropertyName";
  static final String TABLE_PROPERTY_VALUE = "PropertyValue";
  static final String TABLE_ISENCRYPTED = "IsEncrypted";

  private static final String EMAIL_SERVER_PASSWORD_PROPERTY = "EMail.Server.Password";
  private static final String ELASTICSEARCH_PASSWORD_PROPERTY = "Elasticsearch.ExternalServer.Password";
  private static final String SSL_CLIENT_KEY_PASSWORD = "SSL.Client.KeyPassword";
  private static final String SSL_CLIENT_KEYSTORE_PASSWORD = "SSL.Client.KeyStorePassword";
  private static final String SSL_CLIENT_TRUSTSTORE_PASSWORD = "SSL.Client.TrustStorePassword";
  private static final String SSL_HTTPS_KEYSTORE_PASSWORD = "WebServer.HTTPS.KeystorePass";
  private static final String SSL_HTTPS_TRUSTSTORE_PASSWORD = "WebServer.HTTPS.TruststorePass";

  static
  {
    SYSTEM_PROPS_WITH_PASSWORDS.add(EMAIL_SERVER_PASSWORD_PROPERTY);
    SYSTEM_PROPS_WITH_PASSWORDS.add(ELASTICSEARCH_PASSWORD_PROPERTY);
    SYSTEM_PROPS_WITH_PASSWORDS.add(SSL_CLIENT_KEY_PASSWORD);
    SYSTEM_PROPS_WITH_PASSWORDS.add(SSL_CLIENT_KEYSTORE_PASSWORD);
    SYSTEM_PROPS_WITH_PASSWORDS.add(SSL_CLIENT_TRUSTSTORE_PASSWORD);
    SYSTEM_PROPS_WITH_PASSWORDS.add(SSL_HTTPS_KEYSTORE_PASSWORD);
    SYSTEM_PROPS_WITH_PASSWORDS.add(SSL_HTTPS_TRUSTSTORE_PASSWORD);
  }

  protected DatabasePersistencyService persistencyService;

  public AlwaysEncryptSystemPropertiesConversion(DatabasePersistencyService databasePersistencyService)
  {
    persistencyService = databasePersistencyService;
  }

  public void convert()
  {
    // executeWithoutResult supplies the transaction that alwaysConvert receives.
    persistencyService.executeWithoutResult(this::alwaysConvert);
  }

  private void alwaysConvert(IPersistentTransaction transaction)
  {
    // The JDBC connection is only reachable through DatabaseTransaction; any other transaction
    // type fails here with ClassCastException.
    IDatabaseConnection connection = ((DatabaseTransaction)transaction).getDbConnection();

    for (String sysProp : SYSTEM_PROPS_WITH_PASSWORDS)
    {
      String sql = "SELECT " + quote(TABLE_PROPERTY_NAME) + ", " +
          quote(TABLE_PROPERTY_VALUE) + ", " +
          quote(TABLE_ISENCRYPTED) +
          " FROM " + quote(TABLE_NAME);

      // The property name is bound as a parameter, so no name is ever spliced into the SQL text.
      sql += " WHERE " + quote(TABLE_PROPERTY_NAME) + " = ?";
      try
      {
        try (PreparedStatement preparedStatement = connection.getConnection().prepareStatement(sql,
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_UPDATABLE))
        {
          preparedStatement.setString(1, sysProp);

          try (ResultSet rs = preparedStatement.executeQuery();)
          {
            // Only the first matching row is examined; a property with no row is skipped without
            // error.
            if (rs.next())
            {
              // getInt returns 0 for SQL NULL, so a missing flag counts as unencrypted just like
              // 0; any positive value, e.g. 1, counts as encrypted.
              boolean isEncrypted = rs.getInt(3) > 0;
              if (!isEncrypted)
              {
                String encryptedPassword = encode(transaction, rs.getString(2));
                updateRowWithEncryptedPassword(connection, rs.getString(1), encryptedPassword);
              }
            }
          }
        }
      }
      catch(Exception ex)
      {
        // Any failure, including an SQLException from the update, leaves the loop, so properties
        // after the failing one are not reached in this call.
        throw new PersistencyException("Could not convert content of table " + TABLE_NAME, ex);
      }
    }
  }

  /**
   * Value and flag change in one statement, so the row's flag always matches the form of the value
   * written with it.
   */
  private void updateRowWithEncryptedPassword(IDatabaseConnection connection,
          String propertyName,
          String encryptedPassword) throws SQLException
  {
    String sql = "UPDATE " + quote(TABLE_NAME) +
        " SET " + quote(TABLE_PROPERTY_VALUE) + "= ?, " +
        quote(TABLE_ISENCRYPTED) + " = ?" +
        " WHERE " + quote(TABLE_PROPERTY_NAME) + " = ?";
    try (PreparedStatement preparedStatement = connection.getConnection().prepareStatement(sql))
    {
      preparedStatement.setString(1, encryptedPassword);
      preparedStatement.setInt(2, 1);
      preparedStatement.setString(3, propertyName);
      preparedStatement.executeUpdate();
    }
  }

  private String encode(IPersistentTransaction transaction, String passwordClearText)
  {
    // Short.MAX_VALUE, 32767, is passed as the third argument to encode.
    return persistencyService.encode(transaction, passwordClearText, Short.MAX_VALUE);
  }

  /**
   * quoteIdentifier appends to a builder instead of returning text, so a fresh StringBuilder is
   * filled and turned into the quoted identifier.
   */
  protected String quote(String identifier)
  {
    StringBuilder builder = new StringBuilder();
    persistencyService.getSqlQuoter().quoteIdentifier(identifier, builder);
    return builder.toString();
  }
}
