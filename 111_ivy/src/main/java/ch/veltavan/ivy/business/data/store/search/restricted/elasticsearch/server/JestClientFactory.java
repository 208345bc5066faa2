/*
 * Builds a multi-threaded Jest HTTP client for one server URL and one set of credentials. The
 * connect and read timeouts are read from configuration in seconds on every create call. Basic
 * credentials are added only when a username or password is present.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import io.searchbox.client.JestClient;
import io.searchbox.client.config.HttpClientConfig;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

final class JestClientFactory
{
  private static final String ELASTICSEARCH_CLIENT = "Elasticsearch.Client";
  private final String serverUrl;
  private final String username;
  private final String password;

  JestClientFactory(String serverUrl, String username, String password)
  {
    this.serverUrl = serverUrl;
    this.username = username;
    this.password = password;
  }

  JestClient create()
  {
    // The timeout settings are given in seconds and converted here; for example, a ReadTimeout of
    // 30 becomes 30000 ms.
    HttpClientConfig.Builder httpClientBuilder = new HttpClientConfig.Builder(serverUrl)
            .multiThreaded(true)
            .connTimeout(toMillis(getClientConnectTimeoutSeconds()))
            .readTimeout(toMillis(getReadTimeoutSeconds()));

    // The builder that setupClientAuthentication returns is kept, because it may differ from the
    // one passed in.
    httpClientBuilder = setupClientAuthentication(httpClientBuilder);
    io.searchbox.client.JestClientFactory factory = new io.searchbox.client.JestClientFactory();
    factory.setHttpClientConfig(httpClientBuilder.build());
    return factory.getObject();
  }

  private HttpClientConfig.Builder setupClientAuthentication(HttpClientConfig.Builder httpClientBuilder)
  {
    if (shouldSetupAuthentication())
    {
      return httpClientBuilder.defaultCredentials(username, password);
    }
    return httpClientBuilder;
  }

  private boolean shouldSetupAuthentication()
  {
    // Credentials are set when either value is non-blank. A username "es" with a blank password
    // still sets credentials, while two blank or null values set none.
    if (!StringUtils.isNotBlank(username) && !StringUtils.isNotBlank(password))
    {
      return false;
    }
    return true;
  }

  private static int toMillis(int seconds)
  {
    return (int) TimeUnit.SECONDS.toMillis(seconds);
  }

  private static int getClientConnectTimeoutSeconds()
  {
    return config().getOrDefault(ELASTICSEARCH_CLIENT + ".ConnectTimeout", int.class);
  }

  private static int getReadTimeoutSeconds()
  {
    return config().getOrDefault(ELASTICSEARCH_CLIENT + ".ReadTimeout", int.class);
  }

  private static IConfiguration config()
  {
    return IConfiguration.instance();
  }
}
