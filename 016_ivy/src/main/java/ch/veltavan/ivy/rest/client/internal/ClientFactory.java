/*
 * Builds the JAX-RS client for one REST client configuration. create() starts from a Jersey
 * ClientConfig with fixed timeouts and registers the RestCallFactory. It then picks a connector
 * provider, either a class named in the "jersey.client.connectorProvider" property or the shared
 * Apache provider, and wraps either one in ConnectorProviderProxy. The client is built with an SSL
 * context made from the global SSL settings and the configuration's properties. The configured
 * properties and features are then applied, and the logging and history filter is registered last.
 * When Jersey asks the proxy for a connector, the proxy limits the Apache connection pool with
 * "jersey.client.pool.maxConnections", which defaults to 5.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.RestClientFactoryConstants;
import ch.veltavan.ivy.ssl.client.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.IvySslContext;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;
import ch.veltavan.util.net.SSLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Configuration;

import org.apache.commons.lang3.ClassUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.ConnPoolControl;
import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.spi.Connector;
import org.glassfish.jersey.client.spi.ConnectorProvider;

class ClientFactory {

  private static final ConnectorProvider APACHE_PROVIDER = new ApacheConnectorProvider();

  /**
   * Because this field is static, every client built without a connectorProvider property shares
   * this one proxy around the single Apache provider.
   */
  static final ConnectorProvider DEFAULT_CONNECTOR_PROVIDER = new ConnectorProviderProxy(APACHE_PROVIDER);
  
  private final RestClient configuration;

  private final SslClientSettings sslClientSettings;
  private final RestCallFactory restCallFactory;

  ClientFactory(RestClient configuration, RestCallFactory restCallFactory) {
    this.configuration = configuration;
    this.restCallFactory = restCallFactory;
    // The SSL settings are fetched once per factory and used twice: for the SSL context and for
    // the choice of hostname verifier.
    this.sslClientSettings = SslClientSettings.instance();
  }

  Client create() {
    // Both timeouts are 30000 ms, which is 30 s. applyProperties later writes the configured
    // properties onto the built client, so a configured property with the same key replaces one of
    // these defaults.
    ClientConfig clientConfig = new ClientConfig()
            .property(ClientProperties.CONNECT_TIMEOUT, 30000)
            .property(ClientProperties.READ_TIMEOUT, 30000)
            .property("jersey.config.client.request.entity.processing", RestClientFactoryConstants.DEFAULT_PROCESSING)
            ;
    clientConfig = RestCallFactory.register(clientConfig, restCallFactory);
    // The connector provider has to be on the ClientConfig before createClient builds the client
    // from it.
    clientConfig = configureConnectorProvider(clientConfig);
    Client client = createClient(clientConfig);
    // The client is tagged with the configuration's unique id as a string under the key
    // "clientId".
    client = client.property("clientId", configuration.uniqueId().toString());
    client = applyProperties(client);
    client = applyFeatures(client);
    // The filter is registered after all configured features.
    client = client.register(RestCallLoggingAndHistoryFilter.class);
    return client;
  }

  /**
   * A custom provider class is loaded through loadClass, created with its no-argument constructor
   * and wrapped in the same proxy as the default. The closing-strategy property is set only on the
   * default Apache branch.
   */
  private ClientConfig configureConnectorProvider(ClientConfig clientConfig) {
    Optional<String> propertyValue = getPropertyValue("jersey.client.connectorProvider");
    if (propertyValue.isPresent()) {
      try {
        Class<?> clazz = loadClass(propertyValue.get());
        ConnectorProvider connectorProvider = (ConnectorProvider) clazz.getDeclaredConstructor().newInstance();
        connectorProvider = new ConnectorProviderProxy(connectorProvider);
        return clientConfig.connectorProvider(connectorProvider);
      } catch (Exception ex) {
        throw new IvyRuntimeException("Could not instantiate connection provider class: '"
                + propertyValue.get() + "' defined in REST Client property: '"
                + "jersey.client.connectorProvider" + "'", ex);
      }
    } else {
      return clientConfig
              .connectorProvider(DEFAULT_CONNECTOR_PROVIDER)
              .property("jersey.config.apache.client.connectionClosingStrategy", new ConnectionClosingStrategy());
    }
  }

  /**
   * ClientBuilder.newBuilder() locates its implementation through the thread context class loader.
   * The build therefore runs inside a ThreadContextClassLoaderContext created for JerseyClient.
   */
  private Client createClient(ClientConfig config) {
    return new ThreadContextClassLoaderContext(JerseyClient.class)
            .callUncheckedInContext(() -> createClientWithCorrectContextClassLoader(config));
  }

  private Client createClientWithCorrectContextClassLoader(ClientConfig config) {
    SSLContext sslContext = createSSLContext();

    var clientBuilder = ClientBuilder.newBuilder()
            .sslContext(sslContext)
            .withConfig(config);

    // When insecure SSL is enabled in the global settings, SSLUtil.INSECURE_HOSTNAME_VERIFIER
    // replaces the builder's default hostname verifier. Otherwise the builder's default verifier
    // is kept.
    if (sslClientSettings.isInsecureSSLEnabled()) {
      clientBuilder.hostnameVerifier(SSLUtil.INSECURE_HOSTNAME_VERIFIER);
    }
    return clientBuilder.build();
  }

  private SSLContext createSSLContext() {
    // The SSL config combines the global client settings with this client's own properties.
    ISslConfig sslConfig = new RestClientSslConfig(sslClientSettings, configuration.properties());
    IvySslContext ivySslContext = new IvySslContext(sslConfig);
    return ivySslContext.getSSLContext();
  }

  /**
   * Features are registered as classes in the configured order. A name that cannot be loaded
   * throws from loadClass and aborts create().
   */
  private Client applyFeatures(Client client) {
    for (String feature : configuration.features()) {
      client = client.register(loadClass(feature));
    }
    return client;
  }

  /**
   * The class is looked up first through the class loader of RestClientContext, then through the
   * class loader of the current process model version's project. The false flag loads the class
   * without running its static initializer. When both lookups fail, the first
   * ClassNotFoundException becomes the cause and the second failure is attached as suppressed.
   */
  private Class<?> loadClass(String clazz) {
    try {
      Class<?> loadedClass = ClassUtils.getClass(RestClientContext.class.getClassLoader(), clazz, false);
      return loadedClass;
    } catch (ClassNotFoundException ex) {
      try {
        ClassLoader projectClassLoader = IJavaConfiguration.of(IProcessModelVersion.current().project()).getClassLoader();
        Class<?> loadedClass = ClassUtils.getClass(projectClassLoader, clazz, false);
        return loadedClass;
      } catch (Exception ex2) {
        RuntimeException exception = new IvyRuntimeException("Class could not be loaded", ex);
        exception.addSuppressed(ex2);
        throw exception;
      }
    }
  }

  /**
   * Every configured entry is copied onto the client as a string, including keys such as
   * "jersey.client.connectorProvider" that the factory also reads itself.
   */
  private Client applyProperties(Client client) {
    for (Map.Entry<String, String> property : configuration.properties().entrySet()) {
      client = client.property(property.getKey(), property.getValue());
    }
    return client;
  }

  /**
   * The key must match exactly, including case. A key that is present with a null value gives an
   * empty Optional, because Optional.map turns a null result into empty.
   */
  private Optional<String> getPropertyValue(String propertyName) {
    return configuration.properties().entrySet().stream()
            .filter(p -> p.getKey().equals(propertyName))
            .findFirst()
            .map(Map.Entry::getValue);
  }

  /**
   * Closes the entity stream and always closes the response, even if closing the stream fails.
   */
  private static final class ConnectionClosingStrategy implements ApacheConnectionClosingStrategy {

    /**
     * An IOException from stream.close() is swallowed. An IOException from response.close() in the
     * finally block still reaches the caller.
     */
    @Override
    public void close(ClientRequest clientRequest, HttpUriRequest request, CloseableHttpResponse response, InputStream stream) throws IOException {
      try {
        stream.close();
      } catch (IOException e) {
        return;
      } finally {
        response.close();
      }
    }
  }

  /**
   * The proxy wraps any provider. It tunes the pool only when the connector, after unwrapping
   * ConnectorWrapper layers, is an Apache connector. It returns every connector wrapped in a
   * SpanConnector. Its constructor is private, so only ClientFactory creates proxies.
   */
  static final class ConnectorProviderProxy implements ConnectorProvider {

    private final ConnectorProvider original;

    private ConnectorProviderProxy(ConnectorProvider original) {
      this.original = original;
    }

    ConnectorProvider getOriginal() {
      return original;
    }

    @Override
    public Connector getConnector(Client client, Configuration runtimeConfig) {
      // If the connector is not Apache-based, the Optional is empty and no pool limits are set,
      // but the SpanConnector wrapping still happens.
      Connector connector = original.getConnector(client, runtimeConfig);
      var connPoolControl = new ConnectorConverter(connector).toOptionalConnPoolControl();
      connPoolControl.ifPresent(control -> setMaxConnections(control, runtimeConfig));
      return new SpanConnector(connector);
    }

    /**
     * The same value is used for the per-route default and for the total. With the default of 5,
     * the client holds at most 5 connections, and a single route may take all 5 of them.
     */
    private static void setMaxConnections(ConnPoolControl<HttpRoute> connPoolControl, Configuration runtimeConfig) {
      Integer maxConnections = ClientProperties.getValue(runtimeConfig.getProperties(),
              "jersey.client.pool.maxConnections", 5, Integer.class);
      connPoolControl.setDefaultMaxPerRoute(maxConnections);
      connPoolControl.setMaxTotal(maxConnections);
    }

  }

}
