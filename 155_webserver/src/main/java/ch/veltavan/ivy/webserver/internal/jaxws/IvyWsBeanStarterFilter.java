/*
 * Ensures the web-service process bean engine of the requested process model version is running
 * before the request continues down the chain. It reads the process model version from the request
 * context, so a filter that stores it, such as ProcessModelVersionFilter, must run first;
 * otherwise getOrThrow fails.
 */
package ch.veltavan.ivy.webserver.internal.jaxws;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngine;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;

import jakarta.inject.Inject;

public class IvyWsBeanStarterFilter extends AbstractFilter
{
  @Inject
  private IWebServiceProcessBeanEngineManager webServiceBeanManager;

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var pmv = requestContext.getOrThrow(IProcessModelVersion.class);
    IWebServiceProcessBeanEngine beanEngine = webServiceBeanManager.getWebServiceProcessBeanEngine(pmv);
    // The engine is started lazily on the first request that finds it in any state other than
    // RUNNING; later requests skip the start.
    if (beanEngine.getServiceState() != ServiceState.RUNNING)
    {
      beanEngine.start();
    }
    chain.next();
  }
}
