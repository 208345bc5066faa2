package ch.veltavan.ivy.security.identity.spi.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.VerifiedUserAuth;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Context of an {@link OAuth2Authenticator#callback(CallbackContext) OAuth2 callback}.
 *
 * @param request from the identity authentication callback
 * @param response to send further requests
 * @param callbackUrl of this security system
 * @param securityContext the security system the callback belongs to
 * @param state the internal state and cache of this oauth2 request
 *
 */
public record CallbackContext(
        HttpServletRequest request,
        HttpServletResponse response,
        String callbackUrl,
        ISecurityContext securityContext,
        OAuth2StateCache.OAuth2State state)
        implements UserAuthenticator {

  /**
   * Get a state attribute by key.
   *
   * @param key of the cached payload entry
   * @param <T> type the content is cast to
   * @return the cached object of the given key
   * @see OAuth2StateCache
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String key) {
    // Unchecked cast: a wrong T fails only where the caller assigns the result, with a
    // ClassCastException.
    return (T) state.payload().get(key);
  }

  /**
   * @return configuration
   * @see SecuritySystemConfig
   */
  public SecuritySystemConfig config() {
    // The security context must be an ISecurityContextInternal, otherwise this cast throws.
    return ((ISecurityContextInternal) securityContext).config();
  }

  /**
   * Reads the originally requested URL from the state payload.
   * 
   * @return the URL-decoded original url, if present
   */
  public Optional<String> originalUrl() {
    // A non-string payload value counts as absent. The value is stored URL-encoded and decoded as
    // UTF-8, e.g. "%2Fapp%3Fa%3D1" becomes "/app?a=1".
    return Optional.ofNullable(get("originalUrl"))
            .filter(String.class::isInstance)
            .map(String.class::cast)
            .map(uri -> URLDecoder.decode(uri, StandardCharsets.UTF_8));
  }

  @Override
  public void authenticate(String userName) {
    // Logs the user into the session kept in the state, not the session of the callback request,
    // and passes the "idp" payload entry on as a String.
    VerifiedUserAuth.authenticate(new VerifiedUserAuth.AuthContext(userName, state.session(), securityContext, (String) get("idp")));
  }
}
