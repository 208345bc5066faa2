/*
 * Hides sensitive parts of attribute values before they are recorded. The static mask looks up a
 * masker by attribute name, ignoring case, and returns the value unchanged when it is blank or no
 * masker matches; attributeName must not be null.
 */
package ch.veltavan.ivy.trace.internal.attribute;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Masks high risk attribute values such as session ids and authorization headers.
 */
public abstract class SecurityMasker {
  
  /**
   * Keys are stored lower-cased and lookups lower-case the name too, so "HTTP.SESSIONID" is masked
   * just like "http.sessionId".
   */
  private static final Map<String, SecurityMasker> MASKERS = Map.of(
          "http.sessionId".toLowerCase(), new SessionIdMasker(),
          AuthorizationHeaderMasker.AUTHORIZATION_HEADER_ATTRIBUTE_NAME.toLowerCase(), new AuthorizationHeaderMasker(),
          AuthorizationHeaderMasker.PROXY_AUTHORIZATION_HEADER_ATTRIBUTE_NAME.toLowerCase(), new AuthorizationHeaderMasker()
          );
  
  public static String mask(String attributeName, String value) {
    if (StringUtils.isBlank(value)) {
      return value;
    }
    var masker = MASKERS.get(attributeName.toLowerCase());
    if (masker == null) {
      return value;
    }
    return masker.mask(value);
  }
  
  abstract String mask(String value);

  private static String stars(int length) {
    return "*".repeat(length);
  }
  
  private static final class SessionIdMasker extends SecurityMasker {

    /**
     * masks all but the last 4 characters, short ids are masked completely
     */
    @Override
    String mask(String sessionId) {
      // A 16-character id becomes 16 stars; a 20-character id becomes 16 stars plus its last 4
      // characters.
      if (sessionId.length() <= 16) {
        return stars(sessionId.length());
      }
      var visibleEnd = 4;
      var clear = StringUtils.right(sessionId, visibleEnd);
      return stars(sessionId.length()-visibleEnd) + clear;
    }
  }
  
  private static final class AuthorizationHeaderMasker extends SecurityMasker {

    public static final String AUTHORIZATION_HEADER_ATTRIBUTE_NAME = "http.header.Authorization";
    public static final String PROXY_AUTHORIZATION_HEADER_ATTRIBUTE_NAME = "http.header.Proxy-Authorization";

    /**
     * masks Basic-Auth passwords or random Bearer tokens
     */
    @Override
    String mask(String value) {
      // Without a space the whole value is starred, e.g. "abc" becomes "***".
      if (!Strings.CS.contains(value, " ")) { // no scheme like "Basic" or "Bearer"
        return stars(value.length());
      }
      var scheme = StringUtils.substringBefore(value, " ");
      // Keeps the scheme and one space: "Bearer xyz" (length 10, scheme 6) becomes "Bearer " plus
      // 10-6-1 = 3 stars.
      return scheme + " " + stars(value.length() - scheme.length() - 1);    
    }
  }
  
}
