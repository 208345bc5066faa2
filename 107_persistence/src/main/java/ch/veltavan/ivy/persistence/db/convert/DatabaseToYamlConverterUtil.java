/*
 * Re-encrypts database-encoded secrets into the ${decrypt:...} placeholder form used in YAML
 * configuration. The database decoder is keyed by the numeric content id kept as a system
 * property, which is looked up again on each call that gets an encoded value.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.ivy.persistence.internal.db.DbEncoder;
import ch.veltavan.job.JobException;
import ch.veltavan.util.crypto.CryptoUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseToYamlConverterUtil
{

  public static final String INTERNAL_CONTENT_ID = "Internal.Content.Id";

  public static String switchToYamlEncryption(DatabaseMigrationContext context, String value) throws JobException 
  {
    // Values DbEncoder does not see as encoded pass through unchanged, without any database
    // access.
    if (DbEncoder.isNotEncoded(value)) 
    {
      return value;
    }
    var decoder = new DbEncoder(getContentId(context));
    var password = decoder.decode(value);
    return encryptYamlPassword(password);
  }
  
  public static String encryptYamlPassword(String value) 
  {
    try 
    {
      return "${decrypt:" + CryptoUtil.encrypt(value) + "}";
    } 
    catch (CryptoUtil.EncryptionFailedException ex) 
    {
      // Encryption failures become unchecked, so callers such as property converters need not
      // declare them.
      throw new RuntimeException(ex);
    }
  }
  
  private static long getContentId(DatabaseMigrationContext context) throws JobException 
  {
    try 
    {
      long contentId;
      try (Statement contentIdStatement = context.connection().createStatement()) 
      {
        try (ResultSet resultSet = contentIdStatement.executeQuery("SELECT * FROM IWA_SystemProperty  WHERE PropertyName = '" + INTERNAL_CONTENT_ID + "'")) 
        {
          resultSet.next();
          // A non-numeric PropertyValue raises NumberFormatException, which is wrapped into
          // JobException just like SQL errors.
          contentId = Long.valueOf(resultSet.getString("PropertyValue"));
        }
      }
      return contentId;
    } 
    catch (SQLException | NumberFormatException ex) 
    {
      throw new JobException(ex);
    }
  }

}
