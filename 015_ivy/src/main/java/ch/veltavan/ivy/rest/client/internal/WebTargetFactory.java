/*
 * Builds the base WebTarget for one configured rest client from a lazily created Jersey Client,
 * with engine and application placeholders in the configured URI already resolved. The client is
 * created on first use under the object's lock. It is closed when the event bus reports a class
 * loader deprecation or an SSL socket factory change, so the next create call builds a fresh one,
 * and stop unsubscribes and closes it. Connection pool figures come from the client's connector
 * when it exposes pool control; otherwise they are reported as all zeros.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.jersey.client.impl.ConnectorConverter;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.RestClient;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.util.net.SSLUtil;

import com.axonivy.jmx.MAttribute;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

import net.engio.mbassy.listener.Handler;

import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.ConnPoolControl;
import org.apache.http.pool.PoolStats;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.spi.Connector;

/**
 * Creates a base {@link WebTarget} to the external rest web service
 *
 */
public class WebTargetFactory {

  public static final PoolStats NO_STATISTICS = new PoolStats(0, 0, 0, 0);

  private final IApplication app;
  private final RestClient configuration;
  private final ClientFactory clientFactory;
  private final Map<String, Object> defaultTemplates;
  private final IEventBus eventBus;
  private Client client;

  WebTargetFactory(IApplication app, RestClient configuration, RestCallFactory restCallFactory) {
    this.app = app;
    this.configuration = configuration;
    this.clientFactory = new ClientFactory(configuration, restCallFactory);
    this.defaultTemplates = createDefaultTemplates();
    this.eventBus = IEventBus.getInstance();
    // Subscribing here is what lets the two handler methods below receive events, and stop must be
    // called to undo it.
    this.eventBus.subscribe(this);
  }

  private synchronized Client getClient() {
    if (client == null) {
      client = clientFactory.create();
    }
    return client;
  }

  void stop() {
    eventBus.unsubscribe(this);
    closeClient();
  }

  private synchronized void closeClient() {
    if (client != null) {
      client.close();
      client = null;
    }
  }

  @Handler
  private void classChange(ClassLoaderDeprecationEvent evt) {
    closeClient();
  }

  @Handler
  private void sslSocketChange(SSLUtil.SSLSocketFactoryChangeEvent evt) {
    closeClient();
  }

  public WebTarget create() {
    WebTarget target = getClient().target(configuration.uri());
    // Passing false leaves slashes in substituted values unencoded when they land in the path, and
    // placeholders missing from the map stay unresolved.
    return target.resolveTemplates(defaultTemplates, false);
  }

  private Map<String, Object> createDefaultTemplates() {
    Map<String, Object> templates = new HashMap<>();
    templates.put("ivy.request.application", app.getName());
    templates.put("ivy.engine.context", BaseUrlPath.BASE_CONTEXT_NAME);

    URI serverUri = EngineUriResolver.instance().local();
    templates.put("ivy.engine.host", serverUri.getHost());
    // URI.getPort gives -1 when the local engine URI has no explicit port, and that value becomes
    // the string "-1".
    templates.put("ivy.engine.http.port", String.valueOf(serverUri.getPort()));

    // Resolving "/" first drops any path of the engine URI, so the result is the server root
    // followed by the application's context path.
    URI appUri = serverUri.resolve("/").resolve(app.getContextPath());
    templates.put("ivy.app.baseurl", appUri);

    return templates;
  }

  @MAttribute(description = "Number of used connections to the external rest web service.")
  public int getUsedConnections() {
    return getPoolStats().getLeased();
  }

  @MAttribute(description = "Maximum connections that will be opened to the external rest web service.")
  private int getMaxConnections() {
    return getPoolStats().getMax();
  }

  @MAttribute(description = "Number of open connections to the external rest web service.")
  private int getOpenConnections() {
    final PoolStats statistics = getPoolStats();
    // Open connections are the leased ones plus those idle in the pool; pending requests are not
    // counted.
    return statistics.getLeased() + statistics.getAvailable();
  }

  PoolStats getPoolStats() {
    // Having no client, for example before the first create or after an event closed it, means
    // there is no pool to ask.
    if (client == null) {
      return NO_STATISTICS;
    }
    Connector connector = ((ClientConfig)client.getConfiguration()).getConnector();
    if (connector == null) {
      return NO_STATISTICS;
    }
    Optional<ConnPoolControl<HttpRoute>> connPoolControl = new ConnectorConverter(connector).toOptionalConnPoolControl();
    return connPoolControl.map(this::toPoolStats).orElse(NO_STATISTICS);
  }

  private PoolStats toPoolStats(ConnPoolControl<HttpRoute> control) {
    var stats = control.getTotalStats();
    // The max slot is filled with the per-route default, not the pool's total maximum.
    return new PoolStats(stats.getLeased(), stats.getPending(), stats.getAvailable(), control.getDefaultMaxPerRoute());
  }

}
