/*
 * Defines the two steps of an OAuth2 flow: init, a no-op by default, gets the callback URL, the
 * response, a state string and a payload, and callback later gets the request, the response and
 * the cached OAuth2State. Both contexts offer an unchecked get whose result type is chosen by the
 * caller, so a wrong type fails with ClassCastException where the value is used.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

public interface OAuth2FlowProvider {

  record InitContext(ISecurityContext security, String callbackUrl, HttpServletResponse httpResponse,
          String state, Map<String, Object> payload) {
    public <T> T get(String key) {
      return (T) payload.get(key);
    }
  }

  record CallbackContext(HttpServletRequest request, HttpServletResponse response,
          String callbackUrl, OAuth2StateCache.OAuth2State state) {
    public <T> T get(String key) {
      return (T) state.payload().get(key);
    }

    public Optional<String> originalUrl() {
      return Optional.ofNullable(get(OAuth2Url.ORIGINAL_URL))
              .filter(String.class::isInstance)
              .map(String.class::cast)
              .map(uri -> URLDecoder.decode(uri, StandardCharsets.UTF_8))
              .filter(uri -> {
                // Tabs and line breaks are stripped after URL-decoding, so a value like "/\t/host"
                // still counts as starting with "//" and leaves the Optional empty.
                var path = uri.replaceAll("[\\t\\r\\n]", "");
                return !(path.startsWith("//") || path.startsWith("/\\"));
              });
    }
  }

  String id();

  default void init(InitContext context) {
  }

  void callback(CallbackContext context);
}
