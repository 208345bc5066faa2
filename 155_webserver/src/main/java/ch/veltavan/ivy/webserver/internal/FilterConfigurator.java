/*
 * Adds URL pattern or servlet name mappings for one filter definition to a Tomcat context. Each
 * call creates a new FilterMap under the filter's name and adds it to the context. Methods return
 * this, so mappings can be chained after the filter is registered.
 */
package ch.veltavan.ivy.webserver.internal;

import java.util.EnumSet;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

public class FilterConfigurator
{
  private final Context context;
  private final FilterDef filterDef;

  protected FilterConfigurator(Context context, FilterDef filterDef)
  {
    this.context = context;
    this.filterDef = filterDef;
  }

  public FilterConfigurator addGlobalMapping()
  {
    // An empty dispatcher set leaves the map without dispatchers, which Tomcat treats as REQUEST
    // only.
    addGlobalMapping(Set.of());
    return this;
  }

  public FilterConfigurator addGlobalMapping(Set<DispatcherType> dispatchers)
  {
    // Tomcat's FilterMap treats the pattern "*" as matching every URL.
    addMapping("*", dispatchers);
    return this;
  }

  public FilterConfigurator addGlobalMappingForAllDispatcher()
  {
    addGlobalMapping(EnumSet.allOf(DispatcherType.class));
    return this;
  }

  public FilterConfigurator addMapping(String pattern)
  {
    addMapping(pattern, Set.of());
    return this;
  }

  public FilterConfigurator addMapping(String pattern, Set<DispatcherType> dispatchers)
  {
    var filterMap = createFilterMap(filterDef.getFilterName(), dispatchers);
    filterMap.addURLPattern(pattern);
    context.addFilterMap(filterMap);
    return this;
  }

  public FilterConfigurator addServletMapping(Class<? extends Servlet> servlet)
  {
    // Maps by the fully qualified class name, so it only matches a servlet registered under that
    // name.
    addServletMapping(servlet.getName(), EnumSet.noneOf(DispatcherType.class));
    return this;
  }

  public FilterConfigurator addServletMapping(String servletName)
  {
    addServletMapping(servletName, EnumSet.noneOf(DispatcherType.class));
    return this;
  }

  public FilterConfigurator addServletMapping(Class<? extends Servlet> servlet, Set<DispatcherType> dispatchers)
  {
    addServletMapping(servlet.getName(), dispatchers);
    return this;
  }

  public FilterConfigurator addServletMapping(String servletName, Set<DispatcherType> dispatchers)
  {
    var filterMap = createFilterMap(filterDef.getFilterName(), dispatchers);
    filterMap.addServletName(servletName);
    context.addFilterMap(filterMap);
    return this;
  }

  private static FilterMap createFilterMap(String filterName, Set<DispatcherType> dispatchers)
  {
    var filterMap = new FilterMap();
    filterMap.setFilterName(filterName);
    // Each dispatcher is passed by its enum name, e.g. FORWARD as "FORWARD", the strings
    // FilterMap.setDispatcher accepts.
    dispatchers.stream().map(Enum::name).forEach(filterMap::setDispatcher);
    return filterMap;
  }

}
