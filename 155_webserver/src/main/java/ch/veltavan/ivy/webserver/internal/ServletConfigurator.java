/*
 * Configures one servlet wrapper in a web application. It sets load-on-startup, init parameters
 * and async support directly on the wrapper, and attaches filters by registering them through
 * WebApplicationConfigurator and mapping them to the wrapper's servlet name.
 */
package ch.veltavan.ivy.webserver.internal;

import java.util.EnumSet;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.catalina.Wrapper;

public final class ServletConfigurator
{
  /**
   * Ready-made dispatcher sets for withFilter; an empty set instead means REQUEST only.
   */
  public static final EnumSet<DispatcherType> REQUEST_INCLUDE_FORWARD =
          EnumSet.of(DispatcherType.REQUEST, DispatcherType.INCLUDE, DispatcherType.FORWARD);

  public static final EnumSet<DispatcherType> REQUEST_FORWARD =
          EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);

  private final WebApplicationConfigurator webApplicationConfigurator;
  private final Wrapper servletWrapper;

  public ServletConfigurator(WebApplicationConfigurator webAppConfigurator, Wrapper servletWrapper)
  {
    this.webApplicationConfigurator = webAppConfigurator;
    this.servletWrapper = servletWrapper;
  }

  public ServletConfigurator withFilter(Class<? extends Filter> filter)
  {
    withFilter(filter, Set.of());
    return this;
  }

  public ServletConfigurator withFilter(Class<? extends Filter> filter, Set<DispatcherType> dispatchers)
  {
    // Each call registers the filter class again and adds a mapping for this servlet name only.
    webApplicationConfigurator.addFilter(filter)
            .addServletMapping(servletWrapper.getName(), dispatchers);
    return this;
  }

  public ServletConfigurator withLoadPriorityOnStartup(int loadPriorityOnStartup)
  {
    // Under the servlet spec, zero or more loads the servlet at startup, lower values first, while
    // a negative value leaves loading to the first request.
    servletWrapper.setLoadOnStartup(loadPriorityOnStartup);
    return this;
  }

  public ServletConfigurator withInitParameter(String name, String value)
  {
    servletWrapper.addInitParameter(name, value);
    return this;
  }

  public ServletConfigurator withAsyncSupport()
  {
    servletWrapper.setAsyncSupported(true);
    return this;
  }

}
