package ch.veltavan.ivy.jersey.client;

import ch.veltavan.ivy.jersey.client.impl.ConnectionClosingStrategy;
import ch.veltavan.ivy.jersey.client.impl.ConnectorProviderProxy;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;
import ch.veltavan.util.net.SSLUtil;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.client.spi.ConnectorProvider;
import org.glassfish.jersey.logging.LoggingFeature;

/**
 * Builder for an jersey client
 *
 */
public class JerseyClientBuilder
{
  /**
   * Proxy settings; the proxy is used only when uri is non-empty, and credentials are attached
   * only when user is non-empty.
   */
  public record Proxy(
          String uri,
          String user,
          String password)
  {
  }

  private static final ConnectorProvider APACHE_PROVIDER = new ApacheConnectorProvider();
  private String name;
  private Logger logger;

  public static JerseyClientBuilder create(String name)
  {
    return new JerseyClientBuilder(name);
  }

  private JerseyClientBuilder(String name)
  {
    super();
    this.name = name;
  }

  /**
   * Both timeouts default to 10 * 1000 = 10000 ms.
   */
  private int connectTimeoutInMillis = 10 * 1000;
  private int readTimeoutInMillis = 10 * 1000;
  private String username;
  private String password;
  /**
   * Registered on the client in insertion order, before the optional Jackson provider.
   */
  private List<Object> components = new ArrayList<>();
  private Proxy proxy;
  private RequestEntityProcessing requestEntityProcess = RequestEntityProcessing.BUFFERED;
  private Supplier<ConnectorProvider> connectorProvider = () -> APACHE_PROVIDER;
  /**
   * Name of the runtime config property read for the pool limit; the default below (5) applies
   * when it is absent.
   */
  private String poolMaxConnectionsName = "jersey.client.pool.maxConnections";
  private int poolMaxConnectionsDefault = 5;
  private SSLContext sslContext;
  private boolean inSecureSsl = false;
  private boolean useJacksonJsonProvider = false;

  public JerseyClientBuilder logger(Logger logger)
  {
    this.logger = logger;
    return this;
  }

  /**
   * Property to configure the connection timeout in millis
   *
   * @param connectTimeoutInMillis the connector timeout
   * @return this builder
   */
  public JerseyClientBuilder connectTimeoutInMillis(int connectTimeoutInMillis)
  {
    this.connectTimeoutInMillis = connectTimeoutInMillis;
    return this;
  }

  /**
   * Set the read timeout of the connector in millis
   *
   * @param readTimeoutInMillis
   * @return this builder
   */
  public JerseyClientBuilder readTimeoutInMillis(int readTimeoutInMillis)
  {
    this.readTimeoutInMillis = readTimeoutInMillis;
    return this;
  }

  /**
   * Set property to configure how Jersey processes request entity bytes.
   *
   * @param requestEntityProcess the mode
   * @return this builder
   */
  public JerseyClientBuilder requestEntityProcessing(RequestEntityProcessing requestEntityProcess)
  {
    this.requestEntityProcess = requestEntityProcess;
    return this;
  }

  /**
   * Sets the supplier of the {@link org.glassfish.jersey.client.spi.ConnectorProvider connector provider}.
   * <p>
   * If the supplier provides a null value, the Apache connector provider is used.
   * </p>
   *
   * @param connectorProvider the connector provider
   * @return this builder
   */
  public JerseyClientBuilder connectorProvider(Supplier<ConnectorProvider> connectorProvider)
  {
    this.connectorProvider = connectorProvider;
    return this;
  }

  /**
   * Adds the used credentials, for example as part of the header
   *
   * @param username used for basic authentication
   * @param password used for basic authentication
   * @return this builder
   */
  public JerseyClientBuilder basicAuth(String username, String password)
  {
    this.username = username;
    this.password = password;
    return this;
  }

  /**
   * Configure the maximum number of connections on route
   *
   * @param name
   * @param count
   * @return this builder
   */
  public JerseyClientBuilder poolMaxConnection(String name, int count)
  {
    poolMaxConnectionsName = name;
    poolMaxConnectionsDefault = count;
    return this;
  }

  /**
   * The SSL context used to stablish encrypted communication (SSL/TLS)
   *
   * @param sslContext
   * @return this builder
   */
  public JerseyClientBuilder sslContext(SSLContext sslContext)
  {
    this.sslContext = sslContext;
    return this;
  }

  /**
   * May be used to accept unknown hostnames
   *
   * @param inSecureSsl
   * @return this builder
   */
  public JerseyClientBuilder insecureSsl(boolean inSecureSsl)
  {
    this.inSecureSsl = inSecureSsl;
    return this;
  }

  /**
   * Defines the proxy to use for the connections
   *
   * @param proxy
   * @return this builder
   */
  public JerseyClientBuilder proxy(Proxy proxy)
  {
    this.proxy = proxy;
    return this;
  }

  /**
   * Registers a Jackson json provider that ignores unknown properties.
   *
   * @return this builder
   */
  public JerseyClientBuilder useJacksonJson()
  {
    this.useJacksonJsonProvider = true;
    return this;
  }

  /**
   * Register an own component in the client. Set the flag useJacksonJson when using jackson JSON provider, so it can
   * be registered in the client.
   *
   * @param component
   * @return this builder
   */
  public JerseyClientBuilder component(Object component)
  {
    this.components.add(component);
    return this;
  }

  /**
   * Converts the builded configuration to an new client instance
   *
   * @return a new configured Jersey Client
   */
  public Client toClient()
  {
    var clientConfig = new ClientConfig();
    // The supplier is invoked on every toClient call, so each client may get a fresh provider.
    ConnectorProvider cProvider = connectorProvider.get();
    if (cProvider == null)
    {
      cProvider = APACHE_PROVIDER; //use apache as default
    }
    // Every provider is wrapped so that pool limits and request tracing apply to whatever
    // connector it creates.
    clientConfig.connectorProvider(
            new ConnectorProviderProxy(name, cProvider, poolMaxConnectionsName, poolMaxConnectionsDefault));
    // The closing strategy is set only when the resolved provider equals the shared default
    // instance.
    if (APACHE_PROVIDER.equals(cProvider))
    {
      clientConfig.property("jersey.config.apache.client.connectionClosingStrategy", new ConnectionClosingStrategy());
    }
    clientConfig.property("jersey.config.client.connectTimeout", connectTimeoutInMillis);
    clientConfig.property("jersey.config.client.readTimeout", readTimeoutInMillis);
    clientConfig.property("jersey.config.client.request.entity.processing", requestEntityProcess);

    if (proxy != null && proxy.uri != null && !proxy.uri.isEmpty())
    {
      clientConfig.property("jersey.config.client.proxy.uri", proxy.uri);
      if (proxy.user != null && !proxy.user.isEmpty())
      {
        // jersey apache connector requires credentials instead of username/password
        URI uri = URI.create(proxy.uri);
        HttpHost proxyhost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(new AuthScope(proxyhost),
            new UsernamePasswordCredentials(proxy.user, proxy.password));
        clientConfig.property("jersey.config.apache.client.credentialsProvider", credsProvider);
      }
    }

    ClientBuilder builder = ClientBuilder.newBuilder();
    builder.withConfig(clientConfig);

    for (Object component : components)
    {
      builder.register(component);
    }

    if (useJacksonJsonProvider)
    {
      JacksonJsonProvider jackson = new JacksonJsonProvider()
              .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
      // Registered after the custom components with explicit priority 4000; in JAX-RS lower values
      // take precedence.
      builder = builder.register(jackson, 4_000);
    }

    if (logger != null)
    {
      // Logs request and response payloads at INFO, each cut to at most 8192 bytes.
      LoggingFeature logging = new LoggingFeature(logger, Level.INFO, LoggingFeature.Verbosity.PAYLOAD_TEXT, 8192);
      builder.register(logging);
    }

    if (sslContext != null)
    {
      builder.sslContext(sslContext);
    }
    if (inSecureSsl)
    {
      builder.hostnameVerifier(SSLUtil.INSECURE_HOSTNAME_VERIFIER);
    }

    // Either value alone being non-blank enables basic auth; the other is passed as is, possibly
    // null.
    if (StringUtils.isNotBlank(username) || StringUtils.isNotBlank(password))
    {
      HttpAuthenticationFeature auth = HttpAuthenticationFeature.basic(username, password);
      builder.register(auth);
    }

    // The client is built with JerseyClient's class loader as context class loader, so Jersey's
    // provider lookup finds its own classes.
    return new ThreadContextClassLoaderContext(JerseyClient.class)
            .callUncheckedInContext(builder::build);
  }

}
