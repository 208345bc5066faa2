/*
 * Exchanges credentials for a Microsoft Graph access token with one form POST to the tenant's
 * OAuth 2.0 v2 token endpoint below LOGIN_URL. The nested Builder collects the tenant, client id,
 * secret, authorization code, redirect URI, user credentials and scope, then creates a receiver
 * whose fields are all final. token() checks the tenant, fills the form for the chosen grant flow,
 * posts it through the caller's Jersey client and returns the access_token field of the JSON
 * reply. The receiver never closes the client it is given.
 */
package ch.veltavan.ivy.microsoft.graph.client;

import static ch.veltavan.ivy.microsoft.graph.client.GraphClientConstants.LOGIN_URL;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient.Builder.TokenGrantFlow;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

public class GraphClientTokenReceiver {
  private static final Logger LOGGER = Logger.getLogger(GraphClientTokenReceiver.class);

  private final Client client;
  private final String tenantId;
  private final String clientId;
  private final String clientSecret;
  private final String authorizationCode;
  private final String redirectUri;
  private final String userMail;
  private final String userPassword;
  private final String scope;
  private final TokenGrantFlow tokenGrantFlow;

  GraphClientTokenReceiver(Client client,
      TokenGrantFlow tokenGrantFlow,
      String tenantId,
      String clientId,
      String clientSecret,
      String authorizationCode,
      String redirectUri,
      String userMail,
      String userPassword,
      String scope) {
    this.client = client;
    this.tenantId = tenantId;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.authorizationCode = authorizationCode;
    this.redirectUri = redirectUri;
    this.userMail = userMail;
    this.userPassword = userPassword;
    this.tokenGrantFlow = tokenGrantFlow;
    this.scope = scope;
  }

  public String token() {
    LOGGER.debug("Getting Microsoft Graph token of tenant '"+tenantId+"' and client '"+clientId+"'");
    // Checked before any request, so a missing or blank tenant id such as "  " fails without
    // contacting the server.
    if (tenantId == null || tenantId.isBlank()) {
      throw new GraphClientConnectException("Tenant id not set");
    }

    // client_id and scope are sent for every flow; the switch adds grant_type and only the
    // credentials that flow needs, so fields of other flows are left out even when set.
    MultivaluedHashMap<String, String> form = new MultivaluedHashMap<>();
    form.add("client_id", clientId);
    form.add("scope", scope);
    switch (tokenGrantFlow) {
      case CLIENT_CREDENTIALS -> {
        form.add("grant_type", "client_credentials");
        form.add("client_secret", clientSecret);
      }
      case AUTH_CODE -> {
        form.add("grant_type", "authorization_code");
        form.add("client_secret", clientSecret);
        form.add("code", authorizationCode);
        form.add("redirect_uri", redirectUri);
      }
      // The password flow sends no client_secret, only the user's mail and password.
      case RESOURCE_OWNER_PASSWORD_CREDENTIALS -> {
        form.add("grant_type", "password");
        form.add("username", userMail);
        form.add("password", userPassword);
      }
      default -> throw new IllegalArgumentException("Unexpected value: " + tokenGrantFlow);
    }

    Invocation.Builder tokenReq = client
        .target(LOGIN_URL).path(tenantId).path("oauth2").path("v2.0").path("token")
        .request();

    // try-with-resources closes the response on every outcome, including the error branch after
    // its body has been read as text.
    try (Response response = tokenReq.property("SensitiveData", "true").post(Entity.form(form))) {
      int status = response.getStatus();
      // Any status other than 200, including other 2xx codes, counts as failure, and the server's
      // reply body is put into the message.
      if (status != 200) {
        var content = response.readEntity(String.class);
        throw new GraphClientConnectException("Cannot receive token. Response status '"+status+"'. "+content);
      }
      JsonNode body = response.readEntity(JsonNode.class);
      return body.get("access_token").asText();
    }
    catch(ProcessingException ex) {
      throw new GraphClientConnectException("Cannot reach '"+LOGIN_URL+"'", ex);
    }
  }

  public static Builder create(Client client, TokenGrantFlow tokenGrantFlow) {
    return new Builder(client, tokenGrantFlow);
  }

  /**
   * Unset fields stay null; only scope has a default, the Graph .default scope.
   */
  public static class Builder {
    private final Client client;
    private String tenantId;
    private String clientId;
    private String clientSecret;
    private String authorizationCode;
    private String redirectUri;
    private String userMail;
    private String userPassword;
    private String scope = "https://graph.microsoft.com/.default";
    private final TokenGrantFlow tokenGrantFlow;

    private Builder(Client client, TokenGrantFlow tokenGrantFlow) {
      this.client = client;
      this.tokenGrantFlow = tokenGrantFlow;
    }

    public Builder tenantId(String tenantId) {
      this.tenantId = tenantId;
      return this;
    }

    public Builder clientId(String clientId) {
      this.clientId = clientId;
      return this;
    }

    public Builder clientSecret(String clientSecret) {
      this.clientSecret = clientSecret;
      return this;
    }

    /**
     * Package-private, unlike most setters, so the authorization code and redirect URI can be set
     * only from this package.
     */
    Builder authorizationCode(String authorizationCode) {
      this.authorizationCode = authorizationCode;
      return this;
    }

    Builder redirectUri(String redirectUri) {
      this.redirectUri = redirectUri;
      return this;
    }

    public Builder userMail(String userMail) {
      this.userMail = userMail;
      return this;
    }

    public Builder userPassword(String userPassword) {
      this.userPassword = userPassword;
      return this;
    }

    public Builder scope(String scope) {
      this.scope = scope;
      return this;
    }

    public GraphClientTokenReceiver toGraphApplicationTokenReceiver() {
      return new GraphClientTokenReceiver(client, tokenGrantFlow,
          tenantId, clientId, clientSecret, authorizationCode, redirectUri, userMail, userPassword, scope);
    }
  }
}
