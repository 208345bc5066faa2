/*
 * Logs users in through Keycloak in two ways. For browser login, init redirects to the realm's
 * authorization endpoint, requesting a code that is posted back to the callback URL along with the
 * caller's state. callback then trades that code for an access token and queries the userinfo
 * endpoint. For bearer tokens, authenticate sends the presented JWT straight to userinfo. In every
 * path, only a 200 userinfo reply authenticates, using its preferred_username; any other status
 * returns without authenticating and without an exception.
 */
package ch.veltavan.ivy.security.identity.keycloak.auth;

import ch.veltavan.ivy.security.identity.keycloak.KeycloakClient;
import ch.veltavan.ivy.security.identity.keycloak.KeycloakTokenReceiver;
import ch.veltavan.ivy.security.identity.keycloak.config.KeycloakConfig;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.JwtAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.TokenContext;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.CallbackContext;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.InitContext;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

@SuppressWarnings("java:S2057")
public class KeycloakOAuth2Authenticator implements OAuth2Authenticator, JwtAuthenticator
{
  @Override
  public void init(InitContext context)
  {
    var config = new KeycloakConfig(context.config().identity());
    // The browser is sent to realmUrl, while the server-side token and userinfo calls below use
    // backendRealmUrl. response_mode=form_post makes Keycloak POST the code and state to the
    // callback, which is why callback reads the code from request parameters.
    String url = UriBuilder.fromUri(config.realmUrl() + "/protocol/openid-connect/auth")
            .queryParam("client_id", config.clientId())
            .queryParam("response_type", "code")
            .queryParam("response_mode", "form_post")
            .queryParam("redirect_uri", context.callbackUrl())
            .queryParam("scope", "openid")
            .queryParam("state", context.state())
            .toString();
    context.redirectTo(url);
  }

  @Override
  public void callback(CallbackContext context)
  {
    var config = new KeycloakConfig(context.config().identity());
    String authCode = context.request().getParameter("code");
    var client = KeycloakClient.create(config);
    // The finally block closes the client even when the token exchange throws.
    try
    {
      var token = new KeycloakTokenReceiver(config)
              .authCode(authCode)
              .redirectUri(context.callbackUrl())
              .token(client);

      try(var userInfo = userInfo(config, client, token).get();)
      {
        if (userInfo.getStatus() == Response.Status.OK.getStatusCode())
        {
          var userInfoEntity = userInfo.readEntity(Login.class);
          context.authenticate(userInfoEntity.preferred_username);
        }
      }
    }
    finally
    {
      client.close();
    }
  }

  /**
   * Maps the sub and preferred_username fields of the userinfo JSON.
   */
  private record Login(String sub, String preferred_username) {}

  /**
   * Builds the request but does not send it. The access token goes in the Authorization header as
   * "Bearer <token>", and callers invoke get() and close the response.
   */
  private Invocation.Builder userInfo(KeycloakConfig config, Client client, String token)
  {
    return client
            .target(config.backendRealmUrl())
            .path("protocol").path("openid-connect").path("userinfo")
            .request()
            .header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
  }

  @Override
  public void authenticate(TokenContext context)
  {
    // The configuration is reached through the session's security context, cast to the internal
    // interface that exposes config(). The cast throws for any other implementation.
    var security = (ISecurityContextInternal) context.session().getSecurityContext();
    var keyCloak = new KeycloakConfig(security.config().identity());
    var client = KeycloakClient.create(keyCloak);
    try(var userInfo = userInfo(keyCloak, client, context.jwToken()).get();)
    {
      if (userInfo.getStatus() == Response.Status.OK.getStatusCode())
      {
        var userInfoEntity = userInfo.readEntity(Login.class);
        context.authenticate(userInfoEntity.preferred_username);
      }
    }
    finally
    {
      client.close();
    }
  }

}
