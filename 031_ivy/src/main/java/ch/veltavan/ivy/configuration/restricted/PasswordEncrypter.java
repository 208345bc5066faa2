package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.resolver.impl.PasswordEncryptionResolver;
import ch.veltavan.util.crypto.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class PasswordEncrypter
{
  private static final String PREFIX = "${decrypt:";

  public static String encrypt(String clearTextPassword)
  {
    return PasswordEncryptionResolver.encrypt(clearTextPassword);
  }
  
  public static Map<String, String> encryptMap(Map<String, String> map)
  {
    // Works on a copy, so the given map is left unchanged; only entries with password keys are
    // replaced.
    var encrypedEntries = new HashMap<String, String>(map);
    for (var key : map.keySet())
    {
      if (isPasswordKey(key))
      {
        encrypedEntries.put(key, encrypt(map.get(key)));
      }
    }
    return encrypedEntries;
  }
  
  /**
   * Decrypts a value using the decryption password provider implementation. The syntax
   * is <code>${decrypt:&lt;encryptedvalue&gt;}</code>. If the value is not encrypted (it does not start with
   * {@value #PREFIX}) this method returns the given value unmodified.
   * @param value value to decrypt
   * @return decrypted value
   */
  public static String decrypt(String value)
  {
    if (!Strings.CS.startsWith(value, PREFIX)) 
    {
      return value;
    }
    value = Strings.CS.removeStart(value, PREFIX);
    // Only one closing brace is removed, so "${decrypt:abc}" passes "abc" to CryptoUtil.
    value = Strings.CS.removeEnd(value, "}");
    return CryptoUtil.decrypt(value);
  }
  
  public static boolean isPasswordKey(String key)
  {
    // Matching is case-insensitive. The order matters: "secret" counts even inside a password
    // provider key, while "DbPassword" counts and "PasswordProvider" does not.
    var lowerCaseKey = StringUtils.lowerCase(key);
    if (lowerCaseKey.contains("secret"))
    {
      return true;
    }
    if (lowerCaseKey.contains("passwordprovider"))
    {
      return false;
    }
    return lowerCaseKey.contains("password");
  }
  
  public static boolean isPassword(String value)
  {
    // Checks the prefix only; a value with no closing brace still counts as a password.
    return Strings.CS.startsWith(value, PREFIX);
  }
}
