/*
 * Fetches an access token from the realm's OpenID Connect token endpoint. Without an authorization
 * code it uses the client_credentials grant, as KeycloakContext does for admin calls. Once
 * authCode and redirectUri are set through the fluent setters, it redeems that code instead, as
 * the login callback does. Both setters therefore have to be called before token() for the code
 * exchange.
 */
package ch.veltavan.ivy.security.identity.keycloak;

import ch.veltavan.ivy.security.identity.keycloak.config.KeycloakConfig;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MultivaluedHashMap;

public class KeycloakTokenReceiver
{
  private final KeycloakConfig config;
  private String authCode;
  private String redirectUri;

  public KeycloakTokenReceiver(KeycloakConfig config)
  {
    this.config = config;
  }

  public KeycloakTokenReceiver authCode(String authCode)
  {
    this.authCode = authCode;
    return this;
  }

  public KeycloakTokenReceiver redirectUri(String redirectUri)
  {
    this.redirectUri = redirectUri;
    return this;
  }

  /**
   * The client id and secret go as form fields in either grant. In the code grant, the redirect
   * URI must match the one sent in the authorization request, which is why the callback passes its
   * own callback URL.
   */
  public String token(Client client)
  {
    var form = new MultivaluedHashMap<String, String>();
    form.add("client_id", config.clientId());
    form.add("client_secret", config.clientSecret());
    if (authCode == null)
    {
      form.add("grant_type", "client_credentials");
    }
    else
    {
      form.add("grant_type", "authorization_code");
      form.add("code", authCode);
      form.add("redirect_uri", redirectUri);
    }

    // For a backend realm URL B, the form is posted to B/protocol/openid-connect/token.
    var request = client
            .target(config.backendRealmUrl())
            .path("protocol").path("openid-connect").path("token")
            .request()
            .property("SensitiveData", "true");

    try (var response = request.post(Entity.form(form)))
    {
      int status = response.getStatus();
      // Any status other than 200 becomes an unchecked exception carrying the status and the
      // response body text.
      if (status != 200)
      {
        String errorMsg = response.readEntity(String.class);
        throw new RuntimeException("Cannot receive token. Response status '" + status + "'. " + errorMsg);
      }
      // Only the access_token field of the JSON reply is returned.
      return response.readEntity(JsonNode.class).get("access_token").asText();
    }
    catch(ProcessingException ex)
    {
      // Client processing failures are wrapped with realmUrl named in the message, although the
      // request went to backendRealmUrl.
      throw new RuntimeException("Error when requesting token for " + config.realmUrl(), ex);
    }
  }

}
