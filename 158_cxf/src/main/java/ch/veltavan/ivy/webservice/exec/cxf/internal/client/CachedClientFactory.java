/*
 * Builds JAX-WS clients on a previously recorded endpoint when one exists for the requested
 * endpoint name, and otherwise lets the wrapped factory build one from scratch. create looks the
 * name up in a CxfEndpointCache and then takes one of two paths: on a miss it calls the delegate,
 * and on a hit it calls createFromCache, which repeats the client-creation events and steps on the
 * cached endpoint. The service factory and the service class are read from the delegate, so both
 * paths share the delegate's configuration. The nested configurer swaps this factory into each
 * JaxWsProxyFactoryBean it is asked to configure.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.client;

import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.cxf.configuration.Configurer;
import org.apache.cxf.configuration.NullConfigurer;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.feature.Feature;
import org.apache.cxf.frontend.ClientFactoryBean;
import org.apache.cxf.jaxws.JaxWsClientFactoryBean;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.factory.AbstractServiceFactoryBean;
import org.apache.cxf.service.factory.FactoryBeanListener;
import org.apache.cxf.service.factory.ServiceConstructionException;
import org.apache.cxf.wsdl.service.factory.ReflectionServiceFactoryBean;

/**
 * Creates the Client from a cached endpoint, if one is present
 */
class CachedClientFactory extends JaxWsClientFactoryBean
{
  private static final Logger LOGGER = Logger.getLogger(CachedClientFactory.class);
  private final JaxWsClientFactoryBean delegate;
  private final CxfEndpointCache cache;

  public CachedClientFactory(JaxWsClientFactoryBean delegate, CxfEndpointCache cache)
  {
    this.delegate = delegate;
    this.cache = cache;
  }

  @Override
  public Client create()
  {
    // The name comes from the delegate's service factory, because getServiceFactory is overridden
    // below.
    QName epName = getServiceFactory().getEndpointName();
    Optional<Endpoint> cached = cache.getEndpoint(epName);
    LOGGER.debug(() -> "lookup "+epName+" using: /for="+Thread.currentThread()+" /cached="+cached.isPresent());

    // On a miss, the delegate's normal creation fires PRE_CLIENT_CREATE, which is how a listening
    // CxfEndpointCache learns this endpoint for later lookups.
    if (cached.isEmpty())
    {
      return delegate.create();
    }
    return createFromCache(cached.get());
  }

  private Client createFromCache(Endpoint ep)
  {
    // If the shared service factory has no properties, it takes this factory's map as it is;
    // otherwise this factory's entries are added on top of the existing ones.
    if (getServiceFactory().getProperties() == null)
      getServiceFactory().setProperties(properties);
    else if (properties != null)
      getServiceFactory().getProperties().putAll(properties);

    Client client = null;
    try
    {
      // Points the service factory at the cached endpoint's service, so the later steps and
      // listeners use that service model instead of a new one.
      setService(getServiceFactory(), ep.getService());

      // Fires the same event as a regular creation, so listeners such as the endpoint cache see a
      // cache hit too.
      getServiceFactory().sendEvent(FactoryBeanListener.Event.PRE_CLIENT_CREATE, new Object[]{ep});
      applyProperties(ep);

      client = createClient(ep);

      initializeAnnotationInterceptors(ep, getServiceClass());
    }
    catch (Exception ex)
    {
      throw new ServiceConstructionException(ex);
    }
    applyFeatures(client);
    getServiceFactory().sendEvent(FactoryBeanListener.Event.CLIENT_CREATED, new Object[]{client, ep});
    return client;
  }

  /**
   * Runs only once the client exists, because each active feature of the endpoint is initialized
   * against that client and this factory's bus.
   */
  protected void applyFeatures(Client client)
  {
    for (Feature feature: client.getEndpoint().getActiveFeatures())
    {
      feature.initialize(client, getBus());
    }

  }

  @Override
  public ReflectionServiceFactoryBean getServiceFactory()
  {
    return delegate.getServiceFactory();
  }

  @Override
  public Class<?> getServiceClass()
  {
    return delegate.getServiceClass();
  }

  /**
   * Calls setService reflectively on the AbstractServiceFactoryBean declaration. Any failure is
   * rethrown unchecked together with the service.
   */
  private static void setService(ReflectionServiceFactoryBean sf, Service service)
  {
    try
    {
      Method setServiceMethod = AbstractServiceFactoryBean.class.getDeclaredMethod("setService", Service.class);
      setServiceMethod.setAccessible(true);
      setServiceMethod.invoke(sf, service);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to set cached service instance "+service, ex);
    }
  }

  /**
   * CxfClientBuilder registers the returned configurer only while it is creating a client.
   */
  static Configurer cacheFactoryHook(CxfEndpointCache cache)
  {
    return new CacheFactoryEnabler(cache);
  }

  private static class CacheFactoryEnabler extends NullConfigurer implements Configurer
  {
    private final CxfEndpointCache cache;

    public CacheFactoryEnabler(CxfEndpointCache cache)
    {
      this.cache = cache;
    }

    @Override
    public void configureBean(String name, Object beanInstance)
    {
      // Other beans are left untouched; the cast expects the proxy factory's client factory to be
      // a JaxWsClientFactoryBean.
      if (beanInstance instanceof JaxWsProxyFactoryBean)
      {
        JaxWsProxyFactoryBean factory = ((JaxWsProxyFactoryBean)beanInstance);
        ClientFactoryBean cFact = factory.getClientFactoryBean();
        factory.setClientFactoryBean(new CachedClientFactory((JaxWsClientFactoryBean) cFact, cache));
      }
    }
  }

}
