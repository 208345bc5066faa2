/*
 * Re-encrypts a database-format password into the YAML form ${decrypt:...}. Values not in the
 * database format pass through unchanged; the rest are decoded with a DbEncoder keyed by the
 * content id from the system property table and then encrypted with CryptoUtil.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00081.webserviceclients;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.util.crypto.CryptoUtil;

import java.sql.SQLException;

public class EncryptionUtil
{
  public static String switchToYamlEncryption(MigrationContext context, String value) 
  {
    if (DbEncoder.isNotEncoded(value))
    {
      return value;
    }
    
    // The content id is read again from the database on each converted value.
    var password = new DbEncoder(getContentId(context))
                          .decode(value);
    return encryptYamlPassword(password);
  }

  private static String encryptYamlPassword(String value)
  {
    try {
      return "${decrypt:"+ CryptoUtil.encrypt(value) +"}";
    } catch (CryptoUtil.EncryptionFailedException ex) {
      throw new RuntimeException(ex);
    }
  }

  private static long getContentId(MigrationContext context)
  {
    var query = "SELECT * FROM IWA_SystemProperty  WHERE PropertyName = 'Internal.Content.Id'";

    try (var stmt = context.db().connection().createStatement();
            var result = stmt.executeQuery(query))
    {
      // Only the first matching row is read; a PropertyValue that does not parse as a long is
      // rethrown unchecked as NumberFormatException.
      result.next();
      return Long.valueOf(result.getString("PropertyValue"));
    }
    catch (SQLException | NumberFormatException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
