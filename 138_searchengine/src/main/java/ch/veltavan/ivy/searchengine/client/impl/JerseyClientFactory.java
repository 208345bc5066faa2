package ch.veltavan.ivy.searchengine.client.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;
import ch.veltavan.ivy.searchengine.client.JerseyRestClient;

import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

/**
 * A factory to create a HTTP client connecting to a single OpenSearch server.
 * Created with Jersey.
 */
public final class JerseyClientFactory
{
  private static final Logger LOGGER = Logger.getLogger(JerseyClientFactory.class.getName());
  private static final String CLIENT_KEY = "SearchEngine.Client";
  private final String serverUrl;
  private final String username;
  private final String password;

  /**
   * creates a new JerseyClientFactory
   * 
   * @param serverUrl OpenSearch server url
   * @param username basic auth user name
   * @param password basic auth password
   */
  public JerseyClientFactory(String serverUrl, String username, String password)
  {
    this.serverUrl = serverUrl;
    this.username = username;
    this.password = password;
  }

  /**
   * Creates a new Client instance.
   * 
   * @return jersey client
   */
  public JerseyRestClient create()
  {
    // Timeouts are read from configuration on every create(). A changed value only affects clients
    // created afterwards.
    var builder = JerseyClientBuilder.create("SearchEngine").logger(LOGGER)
            .basicAuth(username, password)
            .useJacksonJson()
            .connectTimeoutInMillis(getConnectTimeoutMillis())
            .readTimeoutInMillis(getReadTimeoutMillis());
    Client client = builder.toClient();
    // All requests of the returned client are relative to serverUrl.
    WebTarget webTarget = client.target(serverUrl);
    return new JerseyRestClient(client, webTarget);
  }

  private static int getConnectTimeoutMillis()
  {
    // The configured value is in seconds. For example, 5 becomes 5000 ms. The product is an int,
    // so values above 2147483 seconds do not fit.
    return config().getOrDefault(CLIENT_KEY + ".ConnectTimeout", int.class).intValue() * 1000;
  }

  private static int getReadTimeoutMillis()
  {
    // Same seconds-to-milliseconds conversion as the connect timeout, under its own configuration
    // key.
    return config().getOrDefault(CLIENT_KEY + ".ReadTimeout", int.class).intValue() * 1000;
  }

  private static IConfiguration config()
  {
    return IConfiguration.instance();
  }

}
