/*
 * Runs code for one process model version inside a combined execution context, so that the thread
 * context class loader is the application's web-app class loader and a bean request is active.
 * Each call to callInContext, runInContext or getInContext builds a fresh context through
 * createContext, so nothing is shared between calls. newEventBean uses this path to construct
 * event beans, and getElementAndOrBean builds display labels from an element name and a bean name.
 */
package ch.veltavan.ivy.process.restricted.fw;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.EmptyExecutionContext;
import ch.veltavan.util.context.ExecutionContextContainer;
import ch.veltavan.util.context.IExecutionContext;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class BeanHolder {
  private final IProcessModelVersion pmv;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  protected BeanHolder(IProcessModelVersion pmv, IvyWebAppClassLoaderProvider classLoaderProvider) {
    this.pmv = pmv;
    this.classLoaderProvider = classLoaderProvider;
  }

  protected <T> T callInContext(Callable<T> callable) throws Exception {
    return createContext().callInContext(callable);
  }

  protected void runInContext(Runnable runnable) {
    createContext().runInContext(runnable);
  }

  protected <T> T getInContext(Supplier<T> supplier) {
    return createContext().getInContext(supplier);
  }

  /**
   * Adds the class loader context before the request context. If any step throws, such as
   * resolving the class loader or creating the request, it returns an empty context, and the work
   * then runs without either of them instead of failing.
   */
  private IExecutionContext createContext() {
    try {
      ThreadContextClassLoaderContext tcclc = new ThreadContextClassLoaderContext(classLoaderProvider.get(pmv.getApplication()));
      ProcessModelVersionRequest request = RequestFactory.createBeanRequest(pmv);
      var requestContext = new RequestContext(request);
      var container = new ExecutionContextContainer();
      container.addExecutionContext(tcclc);
      container.addExecutionContext(requestContext);
      return container;
    } catch (Exception ex) {
      return new EmptyExecutionContext();
    }
  }

  /**
   * Needs a public or accessible no-argument constructor. Reflective and runtime exceptions pass
   * through unchanged; any other checked exception from callInContext is wrapped in an
   * IvyRuntimeException.
   */
  protected Object newEventBean(Class<?> beanClass) throws ReflectiveOperationException {
    try {
      return callInContext(() -> beanClass.getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException | RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Example: element "Start", bean "MyBean" gives "Start (MyBean)"; an empty bean returns the
   * element as is, even when it is null or empty; an empty element, or one equal to the bean,
   * returns just the bean.
   */
  protected static final String getElementAndOrBean(String element, String bean) {
    if (StringUtils.isEmpty(bean)) {
      return element;
    } else if (StringUtils.isEmpty(element) || element.equals(bean)) {
      return bean;
    } else {
      return element + " (" + bean + ")";
    }
  }

}
