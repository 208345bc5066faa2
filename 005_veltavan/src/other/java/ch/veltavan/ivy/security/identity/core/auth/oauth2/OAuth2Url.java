/*
 * Builds the URLs of the OAuth2 flow. initUri produces a path of the form
 * contextPath/oauth2/init/security with originalUrl and idp query parameters, and returns null
 * when the provider's authenticator is not an OAuth2Authenticator. The two-argument form takes the
 * original URL from the current request's originalUrl parameter. callBackUriBuilder appends the
 * base context name, oauth2 and callback to a given URI.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.ivy.security.context.EngineCockpitUrlPath;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.util.net.UriBuilder;
import ch.veltavan.util.servlet.http.HttpServletRequestContext;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

@SuppressWarnings("restriction")
public class OAuth2Url {
  public static final String OAUTH2 = "oauth2";
  public static final String INIT = "init";
  public static final String CALLBACK = "callback";
  public static final String ORIGINAL_URL = "originalUrl";

  public static final String STATE_PARAM = "state";

  public interface SecuritySys {
    String IDENTIFIER = "security";
    String IDP = "idp";
  }

  public static final String initUri(ISecurityContext securityContext, IdentityProvider identityProvider) {
    var originalUrl = originalUrl(securityContext);
    return initUri(securityContext, identityProvider, originalUrl);
  }

  public static final String initUri(ISecurityContext securityContext, IdentityProvider identityProvider, String originalUrl) {
    Authenticator authenticator = identityProvider.authenticator();
    if (!(authenticator instanceof OAuth2Authenticator)) {
      return null;
    }

    // A blank originalUrl falls back to the context path, or to "/" when the context path is
    // empty.
    if (StringUtils.isBlank(originalUrl)) {
      originalUrl = StringUtils.defaultIfEmpty(securityContext.contextPath(), "/");
    }

    return UriBuilder.create()
            .path(securityContext.contextPath())
            .path(OAUTH2).path(INIT).path(SecuritySys.IDENTIFIER)
            .queryParam(ORIGINAL_URL, originalUrl)
            .queryParam(SecuritySys.IDP, identityProvider.id())
            .toUri()
            .toString();
  }

  /**
   * Blank input gives the engine cockpit path for the "system" context and the context path
   * otherwise, a network-path reference also falls back to the context path, and a root-relative
   * path is returned unchanged.
   */
  private static String originalUrl(ISecurityContext securityContext) {
    HttpServletRequest request = HttpServletRequestContext.current();
    var originalUrl = request.getParameter(OAuth2Url.ORIGINAL_URL);

    if (StringUtils.isBlank(originalUrl)) {
      if ("system".equals(securityContext.getName())) {
        return EngineCockpitUrlPath.toPath();
      }
      return StringUtils.defaultIfEmpty(securityContext.contextPath(), "/");
    }

    if (isNetworkPathReference(originalUrl)) {
      return StringUtils.defaultIfEmpty(securityContext.contextPath(), "/");
    }

    if (Strings.CS.startsWith(originalUrl, "/")) {
      // already a full path from server root
      return originalUrl;
    }

    // given path is relative: resolve it against the current request path
    String baseUrl = StringUtils.substringBeforeLast(request.getRequestURI(), "/");
    // For a request URI "/app/login/start" and a parameter "page", this returns "/app/login/page".
    return baseUrl + "/" + originalUrl;
  }

  private static boolean isNetworkPathReference(String url) {
    // Tabs, CR and LF are removed first, so a value like "/\n/host" also counts as starting with
    // "//".
    var path = url.replaceAll("[\\t\\r\\n]", "");
    return path.startsWith("//") || path.startsWith("/\\");
  }

  public static jakarta.ws.rs.core.UriBuilder callBackUriBuilder(URI uri) {
    return jakarta.ws.rs.core.UriBuilder.fromUri(uri)
            .path(BaseUrlPath.BASE_CONTEXT_NAME)
            .path(OAUTH2)
            .path(CALLBACK);
  }
}
