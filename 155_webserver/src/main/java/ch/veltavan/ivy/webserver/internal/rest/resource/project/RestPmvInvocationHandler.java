/*
 * Plugs into Jersey's resource method invocation so that every REST call runs under Sudo. When the
 * resource class is registered to a process model version, the call runs only if that version is
 * active, inside a request context created for that version and the current session. An inactive
 * version gets an empty 503 and the method is never invoked. Classes with no registered version
 * are invoked as they are. The nested Binder registers this provider with HK2.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.project;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.inject.Singleton;
import javax.ws.rs.core.Response;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.model.Invocable;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;

/**
 * Each REST invocation is wrapped with:
 * <ul>
 *   <li>an additional {@link Sudo} call
 *   <li>PMV exclusive Ivy context (Ivy.server() specific to that PMV application)
 * </ul>
 */
@Singleton
public class RestPmvInvocationHandler implements ResourceMethodInvocationHandlerProvider
{
  @Override
  public InvocationHandler create(Invocable method)
  {
    // The returned invocator holds no state, so a fresh instance per resource method is enough.
    return new PmvAwareInvocator();
  }

  private static class PmvAwareInvocator implements InvocationHandler
  {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // With no target bean there is nothing to invoke, so null is returned without running Sudo.
      if (proxy == null)
      {
        return null;
      }
      // The reflective call is wrapped in a Callable so it can be deferred into the Sudo scope
      // and, further in, the version's request context.
      Callable<Object> callRestBean = () -> method.invoke(proxy, args);
      return Sudo.call(() ->  call(proxy, callRestBean));
    }
    
    private Object call(Object proxy, Callable<Object> callRestBean) throws Exception
    {
      var pmv = getPmvOf(proxy);
      // Classes never registered through registerProcessModelVersion, such as those not found by
      // the project scan, run directly without a request context.
      if (pmv == null)
      {
        return callRestBean.call();
      }

      // The inherited state is checked, so a version that is itself active still gets 503 when its
      // inherited state is anything other than ACTIVE.
      if (ActivityState.ACTIVE != pmv.getInheritedActivityState())
      {
        return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
      }
      return executeWithIvyContext(callRestBean, pmv);
    }
    
    private static <T> T executeWithIvyContext(Callable<T> callable, IProcessModelVersion pmv)
            throws Exception
    {
      // The request ties the version to the current session, and callInContext runs the resource
      // method with that request as its context.
      IRequest request = RequestFactory.createRestRequest(pmv, ISession.current());
      return new RequestContext(request).callInContext(callable);
    }
    
    private static IProcessModelVersion getPmvOf(Object bean)
    {
      // The lookup is by the bean's class, matching the registration made per class in
      // RestProjectResourcesProvider.
      return bean != null ? ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(bean.getClass())
              : null;
    }
  }
  
  public static class Binder extends AbstractBinder
  {
    @Override
    protected void configure()
    {
      // Makes Jersey's injection use this provider whenever it asks for a
      // ResourceMethodInvocationHandlerProvider.
      bind(RestPmvInvocationHandler.class).to(ResourceMethodInvocationHandlerProvider.class);
    }
  }
}
