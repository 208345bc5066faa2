/*
 * Requests a Microsoft Graph access token from the tenant's token endpoint of the Microsoft
 * identity platform. The builder collects client, tenant and credentials; create fills these from
 * the security system config, and toAzureTokenReceiver fixes them into an immutable receiver.
 * token() posts a form and returns the access_token field of a successful JSON reply, throwing
 * otherwise.
 */
package ch.veltavan.ivy.security.identity.azure.token;

import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.azure.request.JerseyClientFactory;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class AzureTokenReceiver
{
  private final static Logger LOGGER = Logger.getLogger(AzureTokenReceiver.class);

  private final Client client;
  private final String tenantId;
  private final String clientId;
  private final String clientSecret;
  private final String authorizationCode;
  private final String redirectUri;

  private AzureTokenReceiver(Client client, String tenantId, String clientId, String clientSecret, String authorizationCode, String redirectUri)
  {
    this.client = client;
    this.tenantId = tenantId;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.authorizationCode = authorizationCode;
    this.redirectUri = redirectUri;
  }

  public String token()
  {
    LOGGER.debug("Getting microsoft graph token of tenant " + tenantId + " and client " + clientId);

    var formData = new MultivaluedHashMap<String, String>();
    formData.add("client_id", clientId);
    formData.add("client_secret", clientSecret);
    formData.add("scope", "https://graph.microsoft.com/.default");
    // An empty or null authorization code selects the client credentials grant, where the
    // application acts as itself; a code selects the authorization code grant, which exchanges
    // that code for a token.
    if (StringUtils.isEmpty(authorizationCode))
    {
      formData.add("grant_type", "client_credentials");
    }
    else
    {
      formData.add("grant_type", "authorization_code");
      formData.add("code", authorizationCode);
    }
    // The redirect URI is sent only when set, independent of the grant type chosen above.
    if (StringUtils.isNotEmpty(redirectUri))
    {
      formData.add("redirect_uri", redirectUri);
    }

    // Posts to login.microsoftonline.com/{tenantId}/oauth2/v2.0/token; try-with-resources closes
    // the response on both the return and the throw below.
    try (var response = client
            .target("https://login.microsoftonline.com")
            .path(tenantId)
            .path("oauth2")
            .path("v2.0")
            .path("token")
            .request()
            .property("SensitiveData", "true") // request should be excluded from the logs
            .post(Entity.form(formData)))
    {
      if (response.getStatus() == Response.Status.OK.getStatusCode())
      {
        return response.readEntity(JsonNode.class).get("access_token").asText();
      }
      // Any status other than 200 is an error; the body is read as text so the server's error
      // description ends up in the exception message.
      var content = response.readEntity(String.class);
      throw new RuntimeException("could not receive token " + content);
    }
  }

  /**
   * Authorization code and redirect URI stay unset, so a receiver built straight from this builder
   * uses the client credentials grant unless the caller adds them.
   */
  public static Builder create(SecuritySystemConfig config)
  {
    return new Builder()
            .client(JerseyClientFactory.create(config).toClient())
            .tenantId(config.property("tenantId"))
            .clientId(config.property("clientId"))
            .clientSecret(config.property("clientSecret"));
  }

  /**
   * Setters return the builder for chaining and may be called in any order; fields never set stay
   * null.
   */
  public static class Builder
  {
    private Client client;
    private String tenantId;
    private String clientId;
    private String clientSecret;
    private String authorizationCode;
    private String redirectUri;

    public Builder client(Client client)
    {
      this.client = client;
      return this;
    }

    public Builder tenantId(String tenantId)
    {
      this.tenantId = tenantId;
      return this;
    }

    public Builder clientId(String clientId)
    {
      this.clientId = clientId;
      return this;
    }

    public Builder clientSecret(String clientSecret)
    {
      this.clientSecret = clientSecret;
      return this;
    }

    public Builder authorizationCode(String authorizationCode)
    {
      this.authorizationCode = authorizationCode;
      return this;
    }

    public Builder redirectUri(String redirectUri)
    {
      this.redirectUri = redirectUri;
      return this;
    }

    public AzureTokenReceiver toAzureTokenReceiver()
    {
      return new AzureTokenReceiver(client, tenantId, clientId, clientSecret, authorizationCode, redirectUri);
    }
  }
}
