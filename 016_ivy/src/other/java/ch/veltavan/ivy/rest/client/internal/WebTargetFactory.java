/*
 * Hands out JAX-RS WebTargets for one configured REST client, all sharing one lazily built Client
 * whose target URI has engine and application templates already resolved. The client is dropped on
 * class-loader deprecation or SSL socket factory change events, so the next create() builds a new
 * one through ClientFactory; stop() unsubscribes and closes it. JMX attributes report connection
 * counts from the current client's connector pool, or zeros when there is no client or no pool.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.RestClient;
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
 * Factory for {@link WebTarget}s.
 */
public class WebTargetFactory
{
  /**
   * All counts are 0; returned when no client exists yet or its connector exposes no pool.
   */
  private static final PoolStats NO_STATISTICS = new PoolStats(0, 0, 0, 0);
  private final IApplication app;
  private final RestClient configuration;
  private final ClientFactory clientFactory;
  private final Map<String, Object> defaultTemplates;
  private final IEventBus eventBus;
  /**
   * Guarded by this object's monitor in getClient() and closeClient(); null means not yet built or
   * just closed.
   */
  private Client client;

  WebTargetFactory(IApplication app, RestClient configuration, RestCallFactory restCallFactory)
  {
    this.app = app;
    this.configuration = configuration;
    this.clientFactory = new ClientFactory(configuration, restCallFactory);
    // Templates are computed once here, so the application name and engine URI are fixed for this
    // factory's lifetime.
    this.defaultTemplates = createDefaultTemplates();
    this.eventBus = IEventBus.getInstance();
    this.eventBus.subscribe(this);
  }

  /**
   * Synchronized so concurrent create() calls share one client rather than each building their
   * own.
   */
  private synchronized Client getClient()
  {
    if (this.client == null)
    {
      this.client = clientFactory.create();
    }
    return this.client;
  }

  void stop()
  {
    this.eventBus.unsubscribe(this);
    closeClient();
  }

  private synchronized void closeClient()
  {
    if (this.client != null)
    {
      this.client.close();
      // Clearing the field makes the next getClient() build a fresh client.
      this.client = null;
    }
  }

  @Handler
  private void classChange(ClassLoaderDeprecationEvent evt)
  {
    closeClient();
  }

  @Handler
  private void sslSocketChange(SSLUtil.SSLSocketFactoryChangeEvent evt)
  {
    closeClient();
  }

  public WebTarget create()
  {
    WebTarget target = getClient().target(this.configuration.uri());
    // Only template names present in the URI are replaced, and with slash encoding off a value
    // such as ivy.app.baseurl keeps its slashes as path separators.
    target = target.resolveTemplates(this.defaultTemplates, false);
    return target;
  }

  private Map<String, Object> createDefaultTemplates()
  {
    Map<String, Object> templates = new HashMap<>();
    templates.put("ivy.request.application", this.app.getName());
    templates.put("ivy.engine.context", ApplicationConstants.baseContextName());

    URI serverUri = EngineUriResolver.instance().local();
    templates.put("ivy.engine.host", serverUri.getHost());
    // A local URI without an explicit port gives getPort() -1, stored as "-1".
    templates.put("ivy.engine.http.port", String.valueOf(serverUri.getPort()));

    URI appUri = serverUri.resolve("/").resolve(ApplicationConstants.baseContextName() + "/").resolve(this.app.getName());
    templates.put("ivy.app.baseurl", appUri);

    return templates;
  }

  @MAttribute(description = "Number of used connections to the external rest web service.")
  public int getUsedConnections()
  {
    return getPoolStats().getLeased();
  }

  @MAttribute(description = "Maximum connections that will be opened to the external rest web service.")
  private int getMaxConnections()
  {
    return getPoolStats().getMax();
  }

  @MAttribute(description = "Number of open connections to the external rest web service.")
  private int getOpenConnections()
  {
    PoolStats statistics = getPoolStats();
    // Open connections are those leased plus those idle in the pool.
    return statistics.getLeased() + statistics.getAvailable();
  }

  private PoolStats getPoolStats()
  {
    // Reports zeros without building a client, so reading JMX attributes does not open
    // connections.
    if (this.client == null)
    {
      return NO_STATISTICS;
    }

    Connector connector = ((ClientConfig) this.client.getConfiguration()).getConnector();
    if (connector == null)
    {
      return NO_STATISTICS;
    }

    Optional<ConnPoolControl<HttpRoute>> connPoolControl = new ConnectorConverter(connector)
            .toOptionalConnPoolControl();
    return connPoolControl
            .map(this::toPoolStats)
            .orElse(NO_STATISTICS);
  }

  private PoolStats toPoolStats(ConnPoolControl<HttpRoute> control)
  {
    PoolStats stats = control.getTotalStats();
    // The max slot holds the default per-route maximum, not the pool's total maximum, so
    // getMaxConnections() reports the per-route limit.
    return new PoolStats(stats.getLeased(), stats.getPending(), stats.getAvailable(), control.getDefaultMaxPerRoute());
  }
}
