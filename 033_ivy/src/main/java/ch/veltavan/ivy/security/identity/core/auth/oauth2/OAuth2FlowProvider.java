/*
 * Defines the plug-in contract for an OAuth2 login flow, selected by id. init receives an
 * InitContext with the callback URL, response, state and payload to start the flow. callback later
 * receives a CallbackContext that carries the cached OAuth2State, whose payload holds values such
 * as the original URL.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface OAuth2FlowProvider {

  record InitContext(
          ISecurityContext security,
          String callbackUrl,
          HttpServletResponse httpResponse,
          String state,
          Map<String, Object> payload) {

    /**
     * Unchecked cast: the caller's target type decides the result, so a mismatched type fails with
     * ClassCastException where the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
      return (T) payload.get(key);
    }

  }

  record CallbackContext(
          HttpServletRequest request,
          HttpServletResponse response,
          String callbackUrl,
          OAuth2StateCache.OAuth2State state) {

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
      return (T) state.payload().get(key);
    }

    /**
     * Yields the payload's originalUrl entry only when it is a String, URL-decoded as UTF-8;
     * missing or non-string values give empty.
     */
    public Optional<String> originalUrl() {
      return Optional.ofNullable(get(OAuth2Url.ORIGINAL_URL))
              .filter(String.class::isInstance)
              .map(String.class::cast)
              .map(uri -> URLDecoder.decode(uri, StandardCharsets.UTF_8));
    }

  }

  String id();

  /**
   * Optional hook; providers that need no setup inherit this no-op.
   */
  default void init(InitContext context) {}

  void callback(CallbackContext context);

}
