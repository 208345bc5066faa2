/*
 * Implements GraphClient over one Jersey client and one fixed bearer token, both supplied by
 * GraphClient.Builder. Each request(url) or graph() call creates a GraphRequestImpl. This inner
 * object uses the outer client to build its WebTarget and bumps the outer request counter whenever
 * it sends. close() releases the Jersey client shared by every request created here.
 */
package ch.veltavan.ivy.microsoft.graph.client.impl;

import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.microsoft.graph.client.GraphClientConstants;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

public class GraphClientImpl implements GraphClient {

  public final class GraphRequestImpl implements GraphRequest {

    /**
     * Reassigned by path(), because each WebTarget.path call returns a new target rather than
     * changing this one.
     */
    private WebTarget target;
    private String token;
    /**
     * Keyed by name, so setting a key twice keeps the last value and each parameter carries only
     * one value.
     */
    private final Map<String, String> queryParams = new HashMap<>();

    private GraphRequestImpl(String url) {
      this.target = client.target(url);
    }

    private GraphRequestImpl token(String token) {
      this.token = token;
      return this;
    }

    @Override
    public GraphRequestImpl path(String path) {
      this.target = this.target.path(path);
      return this;
    }

    @Override
    public GraphRequestImpl queryParams(Map<String, String> queryParams) {
      this.queryParams.putAll(queryParams);
      return this;
    }

    @Override
    public GraphRequestImpl queryParam(String key, String value) {
      queryParams.put(key, value);
      return this;
    }

    @Override
    public Response get() {
      return request().get();
    }

    @Override
    public Response post(Entity<?> model) {
      return request().post(model);
    }

    private Invocation.Builder request() {
      // Counted before the call is sent, so calls that fail are included.
      requestCount++;
      // Query parameters are added only here, to a copy of the target. A url() call
      // therefore shows the path without them.
      WebTarget withParams = this.target;
      for (Map.Entry<String, String> entry : queryParams.entrySet()) {
        withParams = withParams.queryParam(entry.getKey(), entry.getValue());
      }
      return withParams.request()
          .header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
    }

    @Override
    public String url() {
      return this.target.getUri().toString();
    }
  }

  public static GraphClientImpl get(Client client, String token) {
    return new GraphClientImpl(client, token);
  }

  private int requestCount = 0;
  private final Client client;
  private final String token;

  private GraphClientImpl(Client client, String token) {
    this.client = client;
    this.token = token;
  }

  /**
   * Returns the token either received from the token endpoint or passed to forToken.
   */
  public String token() {
    return token;
  }

  @Override
  public int requestCount() {
    return requestCount;
  }

  @Override
  public GraphRequestImpl request(String url) {
    return new GraphRequestImpl(url).token(token);
  }

  @Override
  public GraphRequestImpl graph() {
    return request(GraphClientConstants.GRAPH_URL);
  }

  @Override
  public void close() {
    client.close();
  }
}
