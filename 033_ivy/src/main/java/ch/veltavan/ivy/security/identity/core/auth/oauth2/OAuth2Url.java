/*
 * Builds the URLs of the OAuth2 login flow. initUri creates the link that starts login with a
 * given identity provider and carries where to return afterwards. callBackUriBuilder gives the
 * base URI that providers call back. When no return target is passed, it comes from the current
 * request's originalUrl parameter and is made absolute against the request path.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.ivy.security.context.EngineCockpitUrlPath;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class OAuth2Url {

  public static final String OAUTH2 = "oauth2";
  public static final String INIT = "init";
  public static final String CALLBACK = "callback";

  public static final String ORIGINAL_URL = "originalUrl";
  public static final String STATE_PARAM = "state";
  
  public static final String initUri(ISecurityContext securityContext, IdentityProvider identityProvider) {
    var originalUrl = originalUrl(securityContext);
    return initUri(securityContext, identityProvider, originalUrl);
  }

  /**
   * Returns null for providers whose authenticator is not OAuth2. Otherwise it appends the context
   * path, oauth2, init and security as path parts, then adds the query parameters originalUrl and
   * idp. A blank target becomes the context path, or "/" when that is empty.
   */
  public static final String initUri(ISecurityContext securityContext, IdentityProvider identityProvider, String originalUrl) {
    Authenticator authenticator = identityProvider.authenticator();
    if (!(authenticator instanceof OAuth2Authenticator)) {
      return null;
    }

    if (StringUtils.isBlank(originalUrl)) {
      originalUrl = StringUtils.defaultIfEmpty(securityContext.contextPath(), "/");
    }

    return UriBuilder.create()
            .path(securityContext.contextPath())
            .path(OAUTH2)
            .path(INIT)
            .path(SecuritySys.IDENTIFIER)
            .queryParam(ORIGINAL_URL, originalUrl)
            .queryParam(SecuritySys.IDP, identityProvider.id())
            .toUri()
            .toString();
  }

  private static String originalUrl(ISecurityContext securityContext) {
    var request = DiCore.getGlobalInjector().getInstance(HttpServletRequest.class);
    var originalUrl = request.getParameter(ORIGINAL_URL);

    // With no parameter, the system context returns to the engine cockpit and every other context
    // returns to its context root.
    if (StringUtils.isBlank(originalUrl)) {
      if ("system".equals(securityContext.getName())) {
        return EngineCockpitUrlPath.toPath();
      }
      return StringUtils.defaultIfEmpty(securityContext.contextPath(), "/");
    }

    if (Strings.CS.startsWith(originalUrl, "/")) {
      return originalUrl;
    }

    // Relative targets resolve against the request's directory: request "/app/faces/login.xhtml"
    // with originalUrl "home.xhtml" gives "/app/faces/home.xhtml".
    var baseUrl = StringUtils.substringBeforeLast(request.getRequestURI(), "/");
    return baseUrl + "/" + originalUrl;
  }

  /**
   * Appends the base context name, oauth2 and callback to the given URI and leaves the builder
   * open for further parts.
   */
  public static javax.ws.rs.core.UriBuilder callBackUriBuilder(URI uri) {
    return javax.ws.rs.core.UriBuilder.fromUri(uri)
            .path(BaseUrlPath.BASE_CONTEXT_NAME)
            .path(OAUTH2)
            .path(CALLBACK);
  }

  public interface SecuritySys {
    String IDENTIFIER = "security";
    String IDP = "idp";
  }

}
