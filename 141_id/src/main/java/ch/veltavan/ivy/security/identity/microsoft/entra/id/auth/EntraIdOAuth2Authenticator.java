package ch.veltavan.ivy.security.identity.microsoft.entra.id.auth;

import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.CLIENT_ID;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.TENANT_ID;

import ch.veltavan.ivy.microsoft.graph.client.GraphClientConstants;
import ch.veltavan.ivy.security.identity.microsoft.entra.id.client.GraphClientFactory;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.CallbackContext;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.InitContext;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * Logs users in through the authorization code flow of Microsoft Entra ID. The user who logged in
 * is the one Microsoft Graph reports as <code>me</code>, identified by the user principal name.
 */
public class EntraIdOAuth2Authenticator implements OAuth2Authenticator {

  /** The permissions granted to the application registration. */
  private static final String SCOPE = "https://graph.microsoft.com/.default";

  @Override
  public void init(InitContext context) {
    var config = context.config().identity();
    String url = UriBuilder.fromUri(GraphClientConstants.LOGIN_URL)
            .path(config.getProperty(TENANT_ID))
            .path("oauth2").path("v2.0").path("authorize")
            .queryParam("client_id", config.getProperty(CLIENT_ID))
            .queryParam("response_type", "code")
            .queryParam("response_mode", "query")
            .queryParam("redirect_uri", context.callbackUrl())
            .queryParam("scope", SCOPE)
            .queryParam("state", context.state())
            .toString();
    context.redirectTo(url);
  }

  @Override
  public void callback(CallbackContext context) {
    String authCode = context.request().getParameter("code");
    // Without a code (e.g. the user cancelled the login) nobody is authenticated.
    if (StringUtils.isBlank(authCode)) {
      return;
    }
    var client = GraphClientFactory.createWithAuthorizationCode(context.config().identity(), authCode, context.callbackUrl());
    try (var me = client.graph().path("me").queryParam("$select", "userPrincipalName").get()) {
      // On any non-OK status nobody is authenticated and no exception is raised.
      if (me.getStatus() == Response.Status.OK.getStatusCode()) {
        var userPrincipalName = me.readEntity(JsonNode.class).path("userPrincipalName").asText(null);
        if (StringUtils.isNotBlank(userPrincipalName)) {
          context.authenticate(userPrincipalName);
        }
      }
    } finally {
      client.close();
    }
  }
}
