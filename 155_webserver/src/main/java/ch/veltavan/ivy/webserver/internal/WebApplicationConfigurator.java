package ch.veltavan.ivy.webserver.internal;

import java.util.EnumSet;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.tomcat.util.descriptor.web.ApplicationParameter;
import org.apache.tomcat.util.descriptor.web.FilterDef;

/**
 * Holds no state of its own; every call writes straight to the wrapped Catalina context.
 */
public class WebApplicationConfigurator
{
  private final Context context;

  public WebApplicationConfigurator(Context context)
  {
    this.context = context;
  }

  /**
   * Add an application listener, can be used to notify the context or the filters if a session is created or destroyed
   * @param listener
   */
  public void addApplicationListener(Class<? extends EventListener> listener)
  {
    // Only the class name is handed over, so the context instantiates the listener itself and the
    // class needs a no-argument constructor.
    context.addApplicationListener(listener.getName());
  }

  /**
   * 
   * Adds a global filter to the context
   * 
   * @param filter to add
   * @deprecated use {@link #addFilter(Class)} and {@link FilterConfigurator#addGlobalMapping()} instead
   */
  @Deprecated(forRemoval = true)
  public void addGlobalFilter(Class<? extends Filter> filter)
  {
    addFilter(filter).addGlobalMapping();
  }

  /**
   * Adds a global filter to the context
   * 
   * @param filter to add
   * @param initParam a key-value pair of parameters
   * @deprecated use {@link #addFilter(Class, Map)} and {@link FilterConfigurator#addGlobalMapping()} instead
   */
  @Deprecated(forRemoval = true)
  public void addGlobalFilter(Class<? extends Filter> filter, Map<String, String> initParam)
  {
    addFilter(filter, initParam).addGlobalMapping();
  }

  /**
   * Adds a global filter to the context
   * 
   * @param filter
   * @param dispatchers if null, the request kinds {@link DispatcherType#REQUEST} is used 
   * @param initParam a key-value pair of parameters
   * @deprecated use {@link #addFilter(Class, Map)} and {@link FilterConfigurator#addGlobalMapping(Set)} instead
   */
  @Deprecated(forRemoval = true)
  public void addGlobalFilter(Class<? extends Filter> filter, Set<DispatcherType> dispatchers, Map<String, String> initParam)
  {
    addFilter(filter, initParam).addGlobalMapping(dispatchers);
  }

  /**
   * Add a filter with the name of the filterclass
   * @param filter to add
   */
  public FilterConfigurator addFilter(Class<? extends Filter> filter)
  {
    // The filter is named after its fully qualified class name, e.g. "org.example.AuthFilter".
    // Adding the same class from two places therefore resolves to one definition.
    return addFilter(filter, filter.getName(), Map.of());
  }

  /**
   * Add a filter with the name of the filterclass
   * @param filter to add
   * @param initParams a key-value pair of parameters
   */
  public FilterConfigurator addFilter(Class<? extends Filter> filter, Map<String, String> initParams)
  {
    return addFilter(filter, filter.getName(), initParams);
  }

  /**
   * Add a filter with the given name
   * Maps as {@code <filterName init-param.../> }
   * @param filter to add
   * @param filterName the name of the filter
   */
  private FilterConfigurator addFilter(Class<? extends Filter> filter, String filterName, Map<String, String> initParams)
  {
    // Adding is idempotent by name. An existing definition is reused when its init parameters
    // equal initParams, whatever its filter class.
    FilterDef existingFilter = context.findFilterDef(filterName);
    if (existingFilter != null)
    {
      // Map equality ignores entry order, and Map.of() matches a definition that has no init
      // parameters.
      if (existingFilter.getParameterMap().equals(initParams))
      {
        return new FilterConfigurator(context, existingFilter);
      }
      else
      {
        // The same name with different parameters is rejected rather than silently keeping one of
        // the two configurations.
        throw new IllegalStateException("Filter with the name '" + filterName + "' is already defined with different initParams");
      }
    }
    FilterDef filterDef = new FilterDef();
    filterDef.setFilterClass(filter.getName());
    filterDef.setFilterName(filterName);

    initParams.entrySet().stream().forEach(entry -> filterDef.addInitParameter(entry.getKey(), entry.getValue()));

    // The definition is registered only once it is complete, so the context never sees it without
    // its class or parameters.
    context.addFilterDef(filterDef);
    return new FilterConfigurator(context, filterDef);
  }
  
  public FilterConfigurator getFilter(Class<? extends Filter> filter)
  {
    return getFilter(filter.getName());
  }
  
  public FilterConfigurator getFilter(String filterName)
  {
    FilterDef filterDef = context.findFilterDef(filterName);
    if (filterDef == null)
    {
      // Every mapping method reached through getFilter requires a prior addFilter for that name.
      throw new IllegalStateException("Filter with name '" + filterName + "' is not defined, use 'addFilter' instead");
    }
    return new FilterConfigurator(context, filterDef);
  }

  /**
   * Map a filter to a pattern.
   * The filter must be already configured with {@link #addFilter(Class)}.
   * @param filter
   * @param pattern
   * @deprecated use {@link #addFilter(Class)} and {@link FilterConfigurator#addMapping(String)} instead
   */
  @Deprecated(forRemoval = true)
  public void addFilterMapping(Class<? extends Filter> filter, String pattern)
  {
    getFilter(filter).addMapping(pattern);
  }

  /**
   * Map a filter to a pattern.
   * The filter must be already configured with {@link #addFilter(Class)}.
   * @param filter
   * @param pattern
   * @param dispatchers the DispatcherType Type for which to apply the filter, the default is {@link DispatcherType#REQUEST}
   * @deprecated use {@link #addFilter(Class)} and {@link FilterConfigurator#addMapping(String, Set)} instead
   */
  @Deprecated(forRemoval = true)
  public void addFilterMapping(Class<? extends Filter> filter, String pattern, Set<DispatcherType> dispatchers)
  {
    getFilter(filter).addMapping(pattern, dispatchers);
  }

  /**
   * {@code <filter-mapping>} is by default with {@link DispatcherType#REQUEST}
   * @param filter the filter to map
   * @param servlet the servlet to map
   * @deprecated use {@link #addFilter(Class)} and {@link FilterConfigurator#addServletMapping(Class)} instead
   */
  @Deprecated(forRemoval = true)
  public void addFilterMapping(Class<? extends Filter> filter, Class<? extends Servlet> servlet)
  {
    getFilter(filter).addServletMapping(servlet);
  }

  /**
   * Example of a mapping with all 5 {@link DispatcherType}s
   * <pre>
   *  <filter-mapping>
   *      <filter-name>IvyAuthFilter</filter-name>
   *      <dispatcher>REQUEST</dispatcher>
   *      <dispatcher>FORWARD</dispatcher>
   *      <dispatcher>INCLUDE</dispatcher>
   *      <dispatcher>ERROR</dispatcher>
   *      <dispatcher>ASYNC</dispatcher>
   *      <servlet-name>ivyServlet</servlet-name>
   *  </filter-mapping>
   * </pre>
   * @param filter the filter to map
   * @param servlet the servlet to map
   * @param dispatchers the Servlet's {@link DispatcherType}
   * @deprecated use {@link #addFilter(Class)} and {@link FilterConfigurator#addServletMapping(Class, EnumSet)} instead
   */
  @Deprecated(forRemoval = true)
  public void addFilterMapping(Class<? extends Filter> filter, Class<? extends Servlet> servlet, EnumSet<DispatcherType> dispatchers)
  {
    getFilter(filter).addServletMapping(servlet, dispatchers);
  }

  /**
   * Create a servlet for the server based on the servletClass and map it to the path + /* 
   * @param servletClass
   * @param path
   */
  public ServletConfigurator addServletWithPath(Class<? extends Servlet> servletClass, String path)
  {
    String servletName = "/" + path + "/*";
    return addServlet(servletClass, servletName);
  }

  /**
   * Create a servlet for the server based on the servletClass and map it to the patterns
   * @param servletClass
   * @param patterns
   */
  public ServletConfigurator addServlet(Class<? extends Servlet> servletClass, String... patterns)
  {
    // The servlet is named after its class. Registering the same class a second time this way
    // gives a duplicate child name, so use addServletWithName for another instance.
    Wrapper wrapper = createServletWrapper(servletClass);
    addServletWrapper(wrapper, patterns);
    return new ServletConfigurator(this, wrapper);
  }

  public ServletConfigurator addServletWithName(Class<? extends Servlet> servletClass, String servletName, String... patterns)
  {
    Wrapper wrapper = createServletWrapper(servletClass, servletName);
    addServletWrapper(wrapper, patterns);
    return new ServletConfigurator(this, wrapper);
  }

  private void addServletWrapper(Wrapper wrapper, String... patterns)
  {
    // Mappings refer to the wrapper by name, so it must be a child of the context first. With no
    // patterns the servlet is registered but unmapped.
    context.addChild(wrapper);
    for (String pattern : patterns)
    {
      context.addServletMappingDecoded(pattern, wrapper.getName());
    }
  }

  private Wrapper createServletWrapper(Class<? extends Servlet> servletClass)
  {
    return createServletWrapper(servletClass, servletClass.getName());
  }

  private Wrapper createServletWrapper(Class<? extends Servlet> servletClass, String servletName)
  {
    String className = servletClass.getName();
    // Only the class name is stored; the servlet is instantiated later by the context, not here.
    Wrapper wrapper = context.createWrapper();
    wrapper.setName(servletName);
    wrapper.setServletClass(className);
    return wrapper;
  }

  public void addParameter(String name, String value)
  {
    context.addParameter(name, value);
  }

  public void addApplicationParameter(String name, String value)
  {
    ApplicationParameter applicationParameter = new ApplicationParameter();
    applicationParameter.setName(name);
    applicationParameter.setValue(value);
    context.addApplicationParameter(applicationParameter);
  }
  
  public void setServletContextAttribute(String name, Object object)
  {
	  context.getServletContext().setAttribute(name, object);
  }
}
