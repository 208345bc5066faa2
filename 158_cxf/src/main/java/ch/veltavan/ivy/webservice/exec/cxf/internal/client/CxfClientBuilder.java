/*
 * Creates a CXF client by reflectively calling a generated JAX-WS Service's get<endpoint> port
 * method, optionally reusing endpoints recorded by earlier builds. The fluent methods collect
 * features and properties. toClient then creates the client, installs thread-local conduit and
 * policy configurers on the client's bus, copies the properties into the request context and
 * initializes the client features. While the client is being created, the tracer, the endpoint
 * cache and the cache configurer are registered, and they are removed in finally even when
 * creation fails.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.client;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.webservice.exec.cxf.CxfClientBus;
import ch.veltavan.ivy.webservice.exec.cxf.CxfClientConfigurer;
import ch.veltavan.ivy.webservice.exec.cxf.extension.ThreadLocalHttpClientConduitConfigurer;
import ch.veltavan.ivy.webservice.exec.cxf.feature.policy.ThreadLocalPolicyInterceptorProviderRegistry;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.Configurer;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.service.factory.FactoryBeanListenerManager;

public class CxfClientBuilder
{
  /**
   * Shared by all builders; entries are keyed by client id and by the class loader of the service
   * class.
   */
  private static final ClassLoaderAwareCache SERVICES = new ClassLoaderAwareCache();
  private final String clientId;
  private final Service jaxWsService;
  private final String endPointName;
  private final List<WebServiceFeature> jaxWsfeatures;
  private final List<WebServiceClientFeature> clientFeatures = new ArrayList<>();

  /**
   * userProps are also read for the endpoint.cache switch and handed to the feature context;
   * otherProps hold only the values set by the configure methods.
   */
  private final Map<String, Object> userProps = new HashMap<>();
  private final Map<String, Object> otherProps = new HashMap<>();

  public CxfClientBuilder(String id, Service jaxWsService, String endPointName, List<WebServiceFeature> jaxWsfeatures)
  {
    this.clientId = id;
    this.jaxWsService = jaxWsService;
    this.endPointName = endPointName;
    this.jaxWsfeatures = jaxWsfeatures;
  }

  public CxfClientBuilder clientFeatures(List<WebServiceClientFeature> ivyExecFeatures)
  {
    clientFeatures.addAll(ivyExecFeatures);
    return this;
  }

  private Client createClient()
  {
    FactoryBeanListenerManager ext = getFactoryBeanManager();
    // The cache is fetched even when caching is off, because the configurer and listener are built
    // before the switch is read.
    CxfEndpointCache epCache = SERVICES.computeIfAbsent(clientId, jaxWsService.getClass().getClassLoader(), CxfEndpointCache::new);
    Configurer cacheFactory = CachedClientFactory.cacheFactoryHook(epCache);
    CxfCreateTracer tracer = new CxfCreateTracer();

    Boolean cacheEndpoints = readCacheProperty();
    try
    {
      if (cacheEndpoints)
      {
        // Both are needed: the configurer makes proxy factories use CachedClientFactory reading
        // from epCache, and the listener fills epCache on PRE_CLIENT_CREATE.
        CxfClientConfigurer.add(cacheFactory);
        ext.addListener(epCache);
      }
      ext.addListener(tracer);
      return createClientInstance(jaxWsService, endPointName, jaxWsfeatures);
    }
    finally
    {
      ext.removeListener(tracer);
      if (cacheEndpoints)
      {
        ext.removeListener(epCache);
        CxfClientConfigurer.remove(cacheFactory);
      }
    }
  }

  private static Client createClientInstance(Service service, String endPointName,
          List<WebServiceFeature> features)
  {
    try
    {
      // For example, endPointName "FooPort" resolves the method getFooPort(WebServiceFeature[]);
      // getDeclaredMethod finds only methods declared on the service's own class.
      Method endPointMethod = service.getClass().getDeclaredMethod("get"+endPointName, WebServiceFeature[].class);
      return (Client) endPointMethod.invoke(service, new Object[]{features.toArray(i -> new WebServiceFeature[i])});
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to resolve port '"+endPointName+"' from "+service, ex);
    }
  }

  private static FactoryBeanListenerManager getFactoryBeanManager()
  {
    try
    {
      // Runs the lookup with the client bus as the thread's default bus, so the manager belongs to
      // that bus.
      return CxfClientBus.runWithClientBus(() -> {
        Bus bus = BusFactory.getThreadDefaultBus();
        return bus.getExtension(FactoryBeanListenerManager.class);
      });
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to lookup factory manager ", ex);
    }
  }

  private Boolean readCacheProperty()
  {
    // A Boolean is used as it is. A String is parsed case-insensitively, so "TRUE" gives true and
    // "yes" gives false. A missing value or any other type turns caching on.
    Object cache = userProps.get("endpoint.cache");
    if (cache instanceof Boolean)
    {
      return (Boolean) cache;
    }
    if (cache instanceof String)
      return Boolean.parseBoolean((String) cache);
    return Boolean.TRUE;
  }

  public CxfClientBuilder configureEndPointAdress(URI targetUri)
  {
    otherProps.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, targetUri.toASCIIString());
    return this;
  }

  public CxfClientBuilder configureSession()
  {
    otherProps.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
    return this;
  }

  public CxfClientBuilder configureProperties(Map<String, Object> properties)
  {
    userProps.putAll(properties);
    return this;
  }

  public Client toClient()
  {
    Client client = createClient();

    Bus bus = client.getBus();
    ThreadLocalHttpClientConduitConfigurer.install(bus).setFeatures(clientFeatures);
    ThreadLocalPolicyInterceptorProviderRegistry.install(bus).clearLocal();

    Map<String,Object> ctxt = client.getRequestContext();
    // otherProps are copied last, so the endpoint address and session flag override user
    // properties with the same key.
    ctxt.putAll(userProps);
    ctxt.putAll(otherProps);
    initFeatures(client);
    return client;
  }

  private void initFeatures(Client client)
  {
    // A failing feature is logged and skipped, and the remaining features are still initialized.
    WebServiceClientFeatureContext context = new WebServiceClientFeatureContext((BindingProvider)client, userProps);
    for (WebServiceClientFeature feature : clientFeatures)
    {
      try
      {
        feature.initialize(context);
      }
      catch (Exception ex)
      {
        IProcessModelVersion.current()
                .getRuntimeLog(RuntimeLogCategory.WEB_SERVICE)
                .error("Could not initialize feature "+feature.getClass().getName()+". "
                + "Feature will be ignored.", ex);
      }
    }
  }
}
