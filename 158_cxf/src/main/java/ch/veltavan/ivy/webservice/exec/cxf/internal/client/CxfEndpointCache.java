/*
 * Factory listener that records each endpoint announced by a PRE_CLIENT_CREATE event, keyed by the
 * QName of its endpoint info. A later endpoint with the same name replaces the earlier one, and
 * getEndpoint gives an empty Optional when no endpoint has been recorded under that name.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.client;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.service.factory.AbstractServiceFactoryBean;
import org.apache.cxf.service.factory.FactoryBeanListener;
import org.apache.cxf.service.model.EndpointInfo;

/**
 * Must be thread safe
 */
public final class CxfEndpointCache implements FactoryBeanListener
{
  private final ConcurrentHashMap<QName, Endpoint> endpoints;

  public CxfEndpointCache()
  {
    endpoints = new ConcurrentHashMap<>();
  }

  @Override
  public void handleEvent(Event event, AbstractServiceFactoryBean factory, Object... args)
  {
    if (event == Event.PRE_CLIENT_CREATE)
    {
      // Expects the endpoint as the first argument, as CachedClientFactory and regular client
      // creation pass it.
      Endpoint ep = (Endpoint) args[0];
      EndpointInfo info = ep.getEndpointInfo();
      endpoints.put(info.getName(), ep);
    }
  }

  public Optional<Endpoint> getEndpoint(QName name)
  {
    return Optional.ofNullable(endpoints.get(name));
  }

}
