/*
 * Encrypts and decrypts configuration passwords; a key counts as a password by its name, and a
 * value counts as encrypted when it is wrapped as "${decrypt:...}".
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.resolver.impl.PasswordEncryptionResolver;
import ch.veltavan.util.crypto.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class PasswordEncrypter {

  private static final String PREFIX = "${decrypt:";

  public static String encrypt(String clearTextPassword) {
    return PasswordEncryptionResolver.encrypt(clearTextPassword);
  }

  /**
   * Works on a copy and leaves the given map unchanged; e.g. {"db.password": "x", "user": "u"}
   * keeps "u" and encrypts "x".
   */
  public static Map<String,String> encryptMap(Map<String,String> map) {
    var encrypedEntries = new HashMap<>(map);
    for (var entry : map.entrySet()) {
      var key = entry.getKey();
      if (isPasswordKey(key)) {
        encrypedEntries.put(key, encrypt(entry.getValue()));
      }
    }
    return encrypedEntries;
  }

  /**
   * Values without the prefix, null included, come back unchanged; otherwise the prefix and one
   * trailing "}" are stripped and the rest is decrypted.
   */
  public static String decrypt(String value) {
    if (!Strings.CS.startsWith(value, PREFIX)) {
      return value;
    }
    value = Strings.CS.removeStart(value, PREFIX);
    value = Strings.CS.removeEnd(value, "}");
    return CryptoUtil.decrypt(value);
  }

  /**
   * Order matters: "secret" is checked first, so "secretPasswordProvider" is a password key, while
   * "dbPasswordProvider" is not despite containing "password".
   */
  public static boolean isPasswordKey(String key) {
    var lowerCaseKey = StringUtils.lowerCase(key);
    // default danger words
    if (lowerCaseKey.contains("secret")) {
      return true;
    }
    // password provider keys are no passwords themselves
    if (lowerCaseKey.contains("passwordprovider")) {
      return false;
    }
    // last hope
    return lowerCaseKey.contains("password");
  }

  public static boolean isPassword(String value) {
    return Strings.CS.startsWith(value, PREFIX);
  }

}
