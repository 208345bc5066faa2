/*
 * Extracts the token from an Authorization header value that uses the Bearer scheme.
 */
package ch.veltavan.ivy.security.identity.core.auth.bearer;

import java.util.Optional;

import org.apache.commons.lang3.Strings;

public class JwtTokenHeader {

  public static final String BEARER = "Bearer ";

  public static Optional<String> parse(String authorization) {
    // The prefix check ignores case, so "bearer abc" yields "abc"; null or other schemes give
    // empty.
    if (authorization != null && Strings.CI.startsWith(authorization, BEARER)) {
      String jwt = authorization.substring(BEARER.length());
      return Optional.of(jwt);
    }
    return Optional.empty();
  }

}
