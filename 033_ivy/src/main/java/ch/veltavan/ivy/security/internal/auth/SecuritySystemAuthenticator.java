/*
 * Routes the login start and callback of the "security" OAuth2 flow to the identity provider
 * configured on the security context. Each step wraps its incoming context into the matching SPI
 * context and resolves the provider from the request's idp value. The call goes through only when
 * that value equals the configured provider's id and the provider's authenticator is an
 * OAuth2Authenticator. Otherwise the HTTP response receives a 404 error and the step does nothing
 * more.
 */
package ch.veltavan.ivy.security.internal.auth;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

public class SecuritySystemAuthenticator implements OAuth2FlowProvider {

  @Override
  public String id() {
    return "security";
  }

  @Override
  public void init(InitContext context) {
    var spiContext = new ch.veltavan.ivy.security.identity.spi.auth.oauth2.InitContext(
            context.security(), context.callbackUrl(), context.httpResponse(), context.state());
    getIdp(context.get("idp"), context.security(), context.httpResponse())
            .ifPresent(idp -> idp.init(spiContext));
  }

  @Override
  public void callback(CallbackContext context) {
    // The callback takes its security context from the session stored in the flow state, while
    // init receives the security context directly.
    var securityContext = context.state().session().getSecurityContext();
    var spiContext = new ch.veltavan.ivy.security.identity.spi.auth.oauth2.CallbackContext(
            context.request(), context.response(), context.callbackUrl(), securityContext, context.state());
    getIdp(context.get("idp"), securityContext, context.response())
            .ifPresent(idp -> idp.callback(spiContext));
  }

  private Optional<OAuth2Authenticator> getIdp(String idp, ISecurityContext securityContext,
          HttpServletResponse response) {
    // The 404 is sent here when no provider matches, so both callers only need ifPresent on the
    // result.
    var authenticator = oauth2Idp(securityContext, idp);
    if (authenticator.isEmpty()) {
      try {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, "No identity provider for " + idp + " available.");
      } catch (IOException ex) {
        // A failure to send the error is rethrown unchecked, so the request ends with an exception
        // instead of an empty result.
        throw new RuntimeException("Failed notify on invalid IDP: " + idp, ex);
      }
    }
    return authenticator;
  }

  private Optional<OAuth2Authenticator> oauth2Idp(ISecurityContext context, String idp) {
    var securityContext = (ISecurityContextInternal)context;
    IdentityProvider provider = securityContext.identityProvider();
    // A null provider and a different id both yield empty; idp itself must be non-null, because
    // equals is called on it.
    if (provider != null && idp.equals(provider.id())) {
      Authenticator authenticator = provider.authenticator();
      // A matching provider whose authenticator is of another kind is also treated as unavailable.
      if (authenticator instanceof OAuth2Authenticator auth) {
        return Optional.of(auth);
      }
      return Optional.empty();
    }
    return Optional.empty();
  }

}
