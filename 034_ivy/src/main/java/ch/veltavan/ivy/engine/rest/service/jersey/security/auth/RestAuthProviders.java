/*
 * Turns a raw Authorization header value into an authenticator by offering it to each provider in
 * the list: one parses HTTP Basic credentials and one parses a bearer JWT. A provider returns
 * empty when the header is not its scheme.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security.auth;

import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.basic.RestBasicAuthenticator;
import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.jwt.RestJwtAuthenticator;
import ch.veltavan.ivy.request.restricted.basic.BasicAuthHeader;
import ch.veltavan.ivy.security.identity.core.auth.bearer.JwtTokenHeader;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class RestAuthProviders
{
  private static final List<RestAuthProvider> PROVIDERS = List.of(
          auth -> BasicAuthHeader.fromHeader(auth).map(RestBasicAuthenticator::new),
          auth -> JwtTokenHeader.parse(auth).map(RestJwtAuthenticator::new)
  );

  public static Optional<RestAuthenticator> forHeader(String authorization)
  {
    // Empty results become null and are filtered out. findAny then returns one recognising
    // provider's authenticator, or empty when no provider matched.
    return PROVIDERS.stream()
            .map(provider -> provider.authorizes(authorization).orElse(null))
            .filter(Objects::nonNull)
            .findAny();
  }

  public interface RestAuthProvider
  {
    Optional<RestAuthenticator> authorizes(String authorization);
  }
}
