/*
 * Bridges OAuth2 flows registered under the id "security" to a security system's identity
 * provider. init and callback each wrap the flow context in the matching SPI context and look up
 * the provider named by the "idp" value in the flow state. They delegate to it only when it is an
 * OAuth2Authenticator. If no such authenticator exists, the HTTP response gets a 404 error and
 * nothing is delegated.
 */
package ch.veltavan.ivy.security.internal.auth;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

public class SecuritySystemAuthenticator implements OAuth2FlowProvider {

  @Override
  public String id() {
    return "security";
  }

  @Override
  public void init(OAuth2FlowProvider.InitContext context) {
    var spiContext = new ch.veltavan.ivy.security.identity.spi.auth.oauth2.InitContext(context.security(),
        context.callbackUrl(), context.httpResponse(), context.state());
    getIdp((String) context.get("idp"), context.security(), context.httpResponse())
            .ifPresent(idp -> idp.init(spiContext));
  }

  @Override
  public void callback(OAuth2FlowProvider.CallbackContext context) {
    // The security system is taken from the session stored in the OAuth2 state, so the callback
    // runs against the same system whose session started the flow.
    var securityContext = context.state().session().getSecurityContext();
    var spiContext = new ch.veltavan.ivy.security.identity.spi.auth.oauth2.CallbackContext(context.request(),
        context.response(), context.callbackUrl(), securityContext, context.state());
    getIdp((String) context.get("idp"), securityContext, context.response())
            .ifPresent(idp -> idp.callback(spiContext));
  }

  private Optional<OAuth2Authenticator> getIdp(String idp, ISecurityContext securityContext,
      HttpServletResponse response) {
    var authenticator = oauth2Idp(securityContext, idp);
    if (authenticator.isEmpty()) {
      try {
        response.sendError(404, "No identity provider for " +idp+ " available.");
      } catch (IOException ex) {
        throw new RuntimeException("Failed notify on invalid IDP: "+idp, ex);
      }
    }
    return authenticator;
  }

  private Optional<OAuth2Authenticator> oauth2Idp(ISecurityContext context, String idp) {
    var securityContext = (ISecurityContextInternal) context;
    var provider = securityContext.identityProvider();
    // Only the single provider configured on the security system is considered, and only when its
    // id equals the requested idp exactly.
    if (provider == null || !idp.equals(provider.id())) {
      return Optional.empty();
    }
    var authenticator = provider.authenticator();
    if (authenticator instanceof OAuth2Authenticator auth) {
      return Optional.of(auth);
    }
    return Optional.empty();
  }

}
