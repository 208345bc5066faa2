/*
 * Builds authenticated Microsoft Graph clients and defines the request API they expose. A Builder
 * collects the tenant, client id, scope and proxy settings. A terminal method then fixes the grant
 * flow, opens a Jersey client through the proxy, gets an access token from
 * GraphClientTokenReceiver, and wraps the client and token in a GraphClientImpl. forToken skips
 * the token exchange. Each GraphRequest starts from a base URL, adds path segments and query
 * parameters, and sends a bearer-authorized GET or POST.
 */
package ch.veltavan.ivy.microsoft.graph.client;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;
import ch.veltavan.ivy.microsoft.graph.client.impl.GraphClientImpl;

import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public interface GraphClient {

  public interface GraphRequest {

    GraphRequest path(String path);

    GraphRequest queryParams(Map<String, String> queryParams);

    GraphRequest queryParam(String key, String value);

    Response get();

    Response post(Entity<?> model);

    String url();
  }

  public static class Builder {

    public enum TokenGrantFlow {
      AUTH_CODE,
      CLIENT_CREDENTIALS,
      RESOURCE_OWNER_PASSWORD_CREDENTIALS
    }

    private final String tenantId;
    private final String clientId;
    private String scope = "https://graph.microsoft.com/.default";
    private String clientSecret;
    private String authorizationCode;
    private String redirectUri;
    private String userMail;
    private String userPassword;
    private String proxyUrl;
    private String proxyUser;
    private String proxyPassword;
    /**
     * Set only by the terminal methods; it decides which credential fields the token request
     * actually sends.
     */
    private TokenGrantFlow tokenGrantFlow;

    public Builder(String tenantId, String clientId) {
      this.tenantId = tenantId;
      this.clientId = clientId;
    }

    public Builder proxyUrl(String proxyUrl) {
      this.proxyUrl = proxyUrl;
      return this;
    }

    public Builder proxyUser(String proxyUser) {
      this.proxyUser = proxyUser;
      return this;
    }

    public Builder proxyPassword(String proxyPassword) {
      this.proxyPassword = proxyPassword;
      return this;
    }

    public Builder scope(String scope) {
      this.scope = scope;
      return this;
    }

    public GraphClientImpl forApplication(String clientSecret) {
      this.clientSecret = clientSecret;
      this.tokenGrantFlow = TokenGrantFlow.CLIENT_CREDENTIALS;
      return toGraphClient();
    }

    public GraphClientImpl forApplication(String clientSecret, String authorizationCode, String redirectUri) {
      this.clientSecret = clientSecret;
      this.authorizationCode = authorizationCode;
      this.redirectUri = redirectUri;
      this.tokenGrantFlow = TokenGrantFlow.AUTH_CODE;
      return toGraphClient();
    }

    public GraphClientImpl forUser(String userMail, String userPassword) {
      this.userMail = userMail;
      this.userPassword = userPassword;
      this.tokenGrantFlow = TokenGrantFlow.RESOURCE_OWNER_PASSWORD_CREDENTIALS;
      return toGraphClient();
    }

    /**
     * No token exchange happens here, so tenant, client id and scope are unused; a Builder from
     * create() without ids works only with this method.
     */
    public GraphClientImpl forToken(String jwToken) {
      var client = createJerseyClient();
      return GraphClientImpl.get(client, jwToken);
    }

    /**
     * A failed token request closes the new Jersey client so its connection pool is not left open;
     * on success the client belongs to the GraphClientImpl, whose close() releases it.
     */
    private GraphClientImpl toGraphClient() {
      var client = createJerseyClient();
      String token;
      try {
        token = createToken(client);
      } catch (RuntimeException ex) {
        client.close();
        throw ex;
      }
      return GraphClientImpl.get(client, token);
    }

    /**
     * Fields from an earlier terminal call stay set: forUser followed by forApplication(secret)
     * still passes userMail, but the receiver sends only the fields of the current flow.
     */
    private String createToken(Client client) {
      return GraphClientTokenReceiver.create(client, tokenGrantFlow)
          .tenantId(tenantId)
          .clientId(clientId)
          .clientSecret(clientSecret)
          .authorizationCode(authorizationCode)
          .redirectUri(redirectUri)
          .userMail(userMail)
          .userPassword(userPassword)
          .scope(scope)
          .toGraphApplicationTokenReceiver().token();
    }

    /**
     * Runs once per terminal call, so each returned GraphClientImpl holds the client that was made
     * for it.
     */
    private Client createJerseyClient() {
      JerseyClientBuilder builder = JerseyClientFactory.create();
      builder.proxy(new JerseyClientBuilder.Proxy(proxyUrl, proxyUser, proxyPassword));
      return builder.toClient();
    }
  }

  GraphRequest request(String url);

  /**
   * @return request builder of "https://graph.microsoft.com/v1.0"
   */
  GraphRequest graph();

  int requestCount();

  /**
   * Closes the underlying Jersey client and its connection pool.
   */
  void close();

  public static Builder create(String tenantId, String clientId) {
    return new Builder(tenantId, clientId);
  }

  public static Builder create() {
    return new Builder(null, null);
  }
}
