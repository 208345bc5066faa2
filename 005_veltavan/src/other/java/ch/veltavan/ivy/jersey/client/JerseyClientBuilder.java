/*
 * Collects Jersey client settings through chained setters and turns them into a JAX-RS Client in
 * toClient. That method fills a ClientConfig with the connector, wrapped in ConnectorProviderProxy
 * with the builder name and pool limit settings. It then adds the timeouts, the entity processing
 * mode, a connector-specific connection closing strategy and the proxy. Components, optional
 * Jackson JSON, logging, SSL and basic auth are registered on a ClientBuilder, and the build runs
 * inside a JerseyClient class loader context. Each toClient call reads the settings as they are at
 * that moment.
 */
package ch.veltavan.ivy.jersey.client;

import ch.veltavan.ivy.jersey.client.impl.ConnectorProviderProxy;
import ch.veltavan.ivy.jersey.client.impl.HttpClient5ConnectionClosingStrategy;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;
import ch.veltavan.util.net.SSLUtil;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.core5.http.HttpHost;
import org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.client.spi.ConnectorProvider;
import org.glassfish.jersey.logging.LoggingFeature;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.jakarta.rs.json.JacksonJsonProvider;

/**
 * A fluent builder that arranges the core Jersey client in the ivy way.
 *
 * <ul>
 * <li>correct ContextClassLoader setup via
 * {@link ThreadContextClassLoaderContext#callUncheckedInContext(java.util.concurrent.Callable)}</li>
 * </ul>
 */
@SuppressWarnings("restriction")
public class JerseyClientBuilder {

  /**
   * Only a non-empty uri makes the proxy apply, and a non-empty user adds credentials for it.
   */
  public record Proxy(String uri, String user, String password){};

  /**
   * Shared instance used as the default provider and as the fallback when the supplier yields
   * null.
   */
  private static final ConnectorProvider APACHE_5_PROVIDER = new Apache5ConnectorProvider();
  private final String name;
  private Logger logger;

  public static JerseyClientBuilder create(String name) {
    return new JerseyClientBuilder(name);
  }

  private JerseyClientBuilder(String name) {
    this.name = name;
  }

  /**
   * Both timeouts default to 10_000 ms, that is 10 seconds.
   */
  private int connectTimeoutInMillis = 10_000;
  private int readTimeoutInMillis = 10_000;
  private String username;
  private String password;
  private final List<Object> components = new ArrayList<>();
  private Proxy proxy;
  private RequestEntityProcessing requestEntityProcess = RequestEntityProcessing.BUFFERED;
  /**
   * A supplier, so each toClient call asks for the provider afresh.
   */
  private Supplier<ConnectorProvider> connectorProvider = () -> APACHE_5_PROVIDER;
  /**
   * Property name and default count passed to ConnectorProviderProxy for the pool's maximum
   * connections.
   */
  private String poolMaxConnectionsName = "jersey.client.pool.maxConnections";
  private int poolMaxConnectionsDefault = 5;
  private SSLContext sslContext;
  private boolean inSecureSsl = false;
  private boolean useJacksonJsonProvider = false;

  public JerseyClientBuilder logger(Logger logger) {
    this.logger = logger;
    return this;
  }

  public JerseyClientBuilder connectTimeoutInMillis(int connectTimeoutInMillis) {
    this.connectTimeoutInMillis = connectTimeoutInMillis;
    return this;
  }

  public JerseyClientBuilder readTimeoutInMillis(int readTimeoutInMillis) {
    this.readTimeoutInMillis = readTimeoutInMillis;
    return this;
  }

  public JerseyClientBuilder requestEntityProcessing(RequestEntityProcessing requestEntityProcess) {
    this.requestEntityProcess = requestEntityProcess;
    return this;
  }

  public JerseyClientBuilder connectorProvider(Supplier<ConnectorProvider> connectorProvider) {
    this.connectorProvider = connectorProvider;
    return this;
  }

  public JerseyClientBuilder basicAuth(String username, String password) {
    this.username = username;
    this.password = password;
    return this;
  }

  /**
   * Replaces both the property name and its default count together.
   */
  public JerseyClientBuilder poolMaxConnection(String name, int count) {
    this.poolMaxConnectionsName = name;
    this.poolMaxConnectionsDefault = count;
    return this;
  }

  public JerseyClientBuilder sslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
    return this;
  }

  public JerseyClientBuilder insecureSsl(boolean inSecureSsl) {
    this.inSecureSsl = inSecureSsl;
    return this;
  }

  public JerseyClientBuilder proxy(Proxy proxy) {
    this.proxy = proxy;
    return this;
  }

  public JerseyClientBuilder useJacksonJson() {
    this.useJacksonJsonProvider = true;
    return this;
  }

  /**
   * Components are registered in insertion order, and the list keeps duplicates.
   */
  public JerseyClientBuilder component(Object component) {
    this.components.add(component);
    return this;
  }

  public Client toClient() {

    var clientConfig = new ClientConfig();

    var cProvider = this.connectorProvider.get();
    // After this fallback cProvider is non-null, so the switches in the helpers below never
    // receive null.
    if (cProvider == null) {
      cProvider = APACHE_5_PROVIDER;
    }
    // The raw cProvider, not this proxy wrapper, goes to the helpers below so their
    // Apache5ConnectorProvider pattern can match.
    clientConfig.connectorProvider(new ConnectorProviderProxy(
            this.name, cProvider, this.poolMaxConnectionsName, this.poolMaxConnectionsDefault));

    connectionClosingStrategy(clientConfig, cProvider);
    clientConfig.property(ClientProperties.CONNECT_TIMEOUT, connectTimeoutInMillis);
    clientConfig.property(ClientProperties.READ_TIMEOUT, readTimeoutInMillis);
    clientConfig.property(ClientProperties.REQUEST_ENTITY_PROCESSING, requestEntityProcess);

    configureProxy(clientConfig, cProvider);

    var builder = ClientBuilder.newBuilder();
    builder.withConfig(clientConfig);
    for (var component : components) {
      builder.register(component);
    }
    if (useJacksonJsonProvider)
    {
      // Unknown JSON properties are ignored rather than failing deserialization.
      var jackson = new JacksonJsonProvider().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
      builder = builder.register(jackson, 4000);
    }
    if (logger != null) {
      // This changes the caller's Logger object itself, so its new level also affects other users
      // of that logger.
      logger.setLevel(Level.FINER);
      var logging = new LoggingFeature(logger, Level.FINER, LoggingFeature.Verbosity.PAYLOAD_TEXT, LoggingFeature.DEFAULT_MAX_ENTITY_SIZE);
      builder.register(logging);
    }
    if (sslContext != null) {
      builder.sslContext(sslContext);
    }
    // Only hostname verification is relaxed here, and any certificate trust comes from sslContext.
    if (inSecureSsl) {
      builder.hostnameVerifier(SSLUtil.INSECURE_HOSTNAME_VERIFIER);
    }
    // Registered when either value is non-blank, so a user without a password, or a password
    // without a user, still gets the feature.
    if (StringUtils.isNotBlank(username) || StringUtils.isNotBlank(password)) {

      var auth = HttpAuthenticationFeature.basic(username, password);
      builder.register(auth);

    }

    // builder::build is passed as a reference so that it runs only inside the context.
    return new ThreadContextClassLoaderContext(JerseyClient.class).callUncheckedInContext(builder::build);
  }

  private void configureProxy(ClientConfig clientConfig, ConnectorProvider cProvider) {

    // A missing proxy, or a null or empty uri, leaves the client without a proxy and skips the
    // credentials as well.
    if (this.proxy == null) {
      return;
    }

    if (this.proxy.uri == null || this.proxy.uri.isEmpty()) {
      return;
    }

    clientConfig.property(ClientProperties.PROXY_URI, this.proxy.uri);

    // Credentials need a user, and a password alone is ignored. URI.create throws
    // IllegalArgumentException on a malformed uri, which makes toClient fail.
    if (this.proxy.user != null && !this.proxy.user.isEmpty()) {
      var uri = URI.create(this.proxy.uri);
      configureProxyCredentials(clientConfig, cProvider, uri);
    }
  }

  private void configureProxyCredentials(ClientConfig clientConfig, ConnectorProvider cProvider, URI uri) {
    // Only the Apache 5 connector gets proxy credentials. Other providers get the proxy uri
    // without them.
    switch (cProvider) {
      case Apache5ConnectorProvider apache5ConnectorProvider -> {
        // getPort returns -1 when the uri names no port, and the scope then carries -1.
        var proxyhost = new HttpHost(uri.getScheme(), uri.getHost(), uri.getPort());
        var credsProvider = new BasicCredentialsProvider();
        // A null password becomes a null char array instead of failing on toCharArray.
        char[] pw = this.proxy.password == null ? null : this.proxy.password.toCharArray();
        credsProvider.setCredentials(
          new AuthScope(proxyhost),
          new UsernamePasswordCredentials(this.proxy.user, pw));
        clientConfig.property("jersey.config.apache5.client.credentialsProvider", credsProvider);
      }
      default -> {
        // nothing to do
      }
    }
  }

  private void connectionClosingStrategy(ClientConfig clientConfig, ConnectorProvider cProvider) {
    // Only the Apache 5 connector gets the closing strategy property, and other providers receive
    // none.
    switch (cProvider) {
      case Apache5ConnectorProvider apache5ConnectorProvider -> {
        clientConfig.property(
                "jersey.config.apache5.client.connectionClosingStrategy",
                new HttpClient5ConnectionClosingStrategy());
      }
      default -> {
        // nothing to do
      }
    }
  }
}
