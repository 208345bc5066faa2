/*
 * Wraps passwords in "${encrypt:…}" or "${decrypt:…}" markers and removes the encrypt marker
 * again. Both the check and the removal first trim the value and drop surrounding double quotes,
 * so a quoted value is recognised the same way.
 */
package ch.veltavan.ivy.config;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ConfigurationPasswordEncryptionUtil
{
  private static final String ENCRYPTION_TAG = "${encrypt:";
  private static final String DECRYPTION_TAG = "${decrypt:";

  private ConfigurationPasswordEncryptionUtil()
  {
    // Hide public constructor, prevents instantiation
  }
  
  /**
   * Example: `  "${encrypt:abc}" ` becomes abc. A trailing brace is removed even when the prefix
   * is absent, and null yields an empty string.
   */
  public static String stripEncryptionTag(String password)
  {
    password = trimAndStripQuotes(password);
    password = Strings.CS.removeStart(password, ENCRYPTION_TAG);
    return Strings.CS.removeEnd(password, "}");
  }

  public static String addEncryptionTag(String password)
  {
    return ENCRYPTION_TAG + password + "}";
  }
  
  public static String addDecryptionTag(String password)
  {
    return DECRYPTION_TAG + password + "}";
  }  

  public static boolean isEncryptionTagged(String password)
  {
    // Null or blank input gives false because trimming maps null to an empty string.
    return Strings.CS.startsWith(trimAndStripQuotes(password), ENCRYPTION_TAG);
  }

  private static String trimAndStripQuotes(String password)
  {
    password = StringUtils.trimToEmpty(password);
    return StringUtils.strip(password, "\"");
  }
}
