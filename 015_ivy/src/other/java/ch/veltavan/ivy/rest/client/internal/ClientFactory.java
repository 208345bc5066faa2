/*
 * Builds the Jersey Client for one REST client configuration. It sets fixed 30-second connect and
 * read timeouts, a pool limit keyed by jersey.client.pool.maxConnections with 5 as the default, an
 * SSL context from the global SSL settings plus the client's properties, and an optional connector
 * provider named by a property. It then copies every configured property onto the client,
 * registers each configured feature class and adds the logging and history filter. Configured
 * class names are resolved first with RestClientContext's class loader, then with the current
 * project's.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.rest.client.RestClientFactoryConstants;
import ch.veltavan.ivy.rest.client.RestClientFeature;
import ch.veltavan.ivy.rest.client.RestClientProperty;
import ch.veltavan.ivy.ssl.restricted.IvySslContext;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;

import org.apache.commons.lang3.ClassUtils;
import org.glassfish.jersey.client.spi.ConnectorProvider;

class ClientFactory {

  private final RestClient configuration;
  private final SslClientSettings sslClientSettings;
  private final RestCallFactory restCallFactory;

  ClientFactory(RestClient configuration, RestCallFactory restCallFactory) {
    this.configuration = configuration;
    this.restCallFactory = restCallFactory;
    this.sslClientSettings = SslClientSettings.instance();
  }

  Client create() {
    Client client = JerseyClientBuilder.create("Rest Client " + this.configuration.name())
        .connectTimeoutInMillis(30_000)
        .readTimeoutInMillis(30_000)
        .requestEntityProcessing(RestClientFactoryConstants.DEFAULT_PROCESSING)
        .connectorProvider(this::configureConnectorProvider)
        .poolMaxConnection("jersey.client.pool.maxConnections", 5) // fixed default value for max connections
        .sslContext(createSSLContext())
        .insecureSsl(this.sslClientSettings.isInsecureSSLEnabled())
        .toClient();
    // Stores the call factory under RestCallFactory.PROPERTY_NAME and the unique id under
    // clientId, next to the configured properties added afterwards.
    client.property(RestCallFactory.PROPERTY_NAME, restCallFactory);
    client.property("clientId", this.configuration.uniqueId().toString());
    applyProperties(client);
    applyFeatures(client);
    client.register(RestCallLoggingAndHistoryFilter.class);
    return client;
  }

  private ConnectorProvider configureConnectorProvider() {
    // Returns null when the property is absent. Otherwise the named class needs a no-argument
    // constructor, and any failure, including a class that cannot be loaded or is not a
    // ConnectorProvider, is rethrown as IvyRuntimeException naming the class.
    Optional<String> property = getPropertyValue("jersey.client.connectorProvider");
    if (property.isPresent()) {
      try {
        Class<?> clazz = loadClass(property.get());
        return (ConnectorProvider) clazz.getDeclaredConstructor().newInstance();
      } catch (Exception ex) {
        throw new IvyRuntimeException(
            "Could not instantiate connection provider class: '" + property.get()
                + "' defined in REST Client property: 'jersey.client.connectorProvider'",
            ex);
      }
    }
    return null;
  }

  private SSLContext createSSLContext() {
    // Collectors.toMap throws IllegalStateException if two properties share a key.
    var propMap = configuration.properties().stream()
          .collect(Collectors.toMap(RestClientProperty::key, RestClientProperty::value));
    var sslConfig = new RestClientSslConfig(sslClientSettings, propMap);
    IvySslContext ivySslContext = new IvySslContext(sslConfig);
    return ivySslContext.getSSLContext();
  }

  private void applyFeatures(Client client) {
    for (RestClientFeature feature : this.configuration.features()) {
      client.register(loadClass(feature.clazz()));
    }
  }

  private Class<?> loadClass(String clazz) {
    try {
      // initialize is false, so static initializers do not run here; if this loader lacks the
      // class, the current project's class loader is tried next.
      return ClassUtils.getClass(RestClientContext.class.getClassLoader(), clazz, false);
    } catch (ClassNotFoundException ex) {
      try {
        var projectClassLoader = IJavaConfiguration.of(IProcessModelVersion.current().project()).getClassLoader();
        return ClassUtils.getClass(projectClassLoader, clazz, false);
      } catch (Exception ex1) {
        // Keeps the first ClassNotFoundException as the cause and attaches the second failure,
        // which may also come from resolving the current project, as suppressed.
        var exception = new IvyRuntimeException("Class could not be loaded", ex);
        exception.addSuppressed(ex1);
        throw exception;
      }
    }
  }

  private void applyProperties(Client client) {
    for (RestClientProperty property : this.configuration.properties()) {
      client.property(property.key(), property.value());
    }
  }

  /**
   * Returns the value of the first property whose key matches exactly.
   */
  private Optional<String> getPropertyValue(String property) {
    return this.configuration.properties().stream()
        .filter(p -> p.key().equals(property))
        .findFirst()
        .map(RestClientProperty::value);
  }

}
