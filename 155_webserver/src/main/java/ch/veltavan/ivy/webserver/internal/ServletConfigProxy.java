/*
 * Wraps a servlet config so that init parameters can be added or overridden in code. The servlet
 * name and context come from the wrapped config.
 */
package ch.veltavan.ivy.webserver.internal;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServletConfigProxy implements ServletConfig
{
  private ServletConfig originalServletConfig;
  
  /**
   * Overrides set through setInitParameter; a null value counts as no override.
   */
  private Map<String, String> initParameters = new HashMap<>();

  public ServletConfigProxy(ServletConfig _originalServletConfig)
  {
    originalServletConfig = _originalServletConfig;
  }
  
  public void setInitParameter(String name, String value)
  {
    initParameters.put(name, value);
  }

  @Override
  public ServletContext getServletContext()
  {
    return originalServletConfig.getServletContext();
  }

  @Override
  public String getInitParameter(String name)
  {
    // An override wins; names without one fall back to the wrapped config.
    String value = initParameters.get(name);
    if (value == null)
    {
      return originalServletConfig.getInitParameter(name);
    }
    return value;
  }

  @Override
  public Enumeration<String> getInitParameterNames()
  {
    // Lists the override names followed by every name of the wrapped config.
    Vector<String> parameters = new Vector<>();
    parameters.addAll(initParameters.keySet());
    Enumeration<String> enumeration = originalServletConfig.getInitParameterNames();
    while (enumeration.hasMoreElements())
    {
      parameters.add(enumeration.nextElement());
    }
    return parameters.elements();
  }

  @Override
  public String getServletName()
  {
    return originalServletConfig.getServletName();
  }
}
