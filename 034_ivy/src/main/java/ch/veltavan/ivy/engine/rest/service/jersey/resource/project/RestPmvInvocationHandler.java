package ch.veltavan.ivy.engine.rest.service.jersey.resource.project;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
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
 * Controls the execution of a {@link Resource} method on a {@link IProcessModelVersion}
 */
@Singleton // hk2 managed
public class RestPmvInvocationHandler implements ResourceMethodInvocationHandlerProvider {

  /**
   * Each resource method gets its own handler, but the handler keeps no state, so sharing one
   * would behave the same.
   */
  @Override
  public InvocationHandler create(Invocable method) {
    return new PmvAwareInvocator();
  }

  /**
   * Executes a REST {@link Resource} methods in an IvyContext on a {@link IProcessModelVersion}.
   *
   * <p>State of the {@link IProcessModelVersion} is checked if it is available or not. If not
   * available a {@link Response} with {@link Response.Status#SERVICE_UNAVAILABLE} is send back to the client.
   */
  private static class PmvAwareInvocator implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // A null proxy yields null without running the method or checking any PMV state.
      if (proxy == null) {
        return null;
      }

      // Reflection wraps anything the resource method throws in an InvocationTargetException.
      Callable<Object> callRestBean = () -> method.invoke(proxy, args);
      // The PMV lookup, the state check and the resource call all run inside Sudo.
      return Sudo.call(() -> call(proxy, callRestBean));
    }

    /**
     * A bean whose class maps to no PMV runs directly, without an Ivy request context. A PMV that
     * is not ACTIVE, inherited state included, gets 503 and the method never runs.
     */
    private Object call(Object proxy, Callable<Object> callRestBean) throws Exception {
      IProcessModelVersion pmv = getPmvOf(proxy);
      if (pmv == null) {
        return callRestBean.call();
      }
      if (ActivityState.ACTIVE != pmv.getInheritedActivityState()) {
        return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
      }
      return executeWithIvyContext(callRestBean, pmv);
    }

    @SuppressWarnings("unchecked")
    private static <T> T executeWithIvyContext(Callable<T> callable, IProcessModelVersion pmv) throws Exception {
      IRequest request = RequestFactory.createRestRequest(pmv, ISession.current());
      return new RequestContext(request).callInContext(callable);
    }

    private static IProcessModelVersion getPmvOf(Object bean) {
      return bean != null ? ProcessModelVersionMapper.from(bean.getClass()) : null;
    }
  }

  /**
   * Registers this provider with HK2 so Jersey uses it for every resource method invocation.
   */
  public static class Binder extends AbstractBinder {
    @Override
    protected void configure() {
      this.bind(RestPmvInvocationHandler.class).to(ResourceMethodInvocationHandlerProvider.class);
    }
  }
}
