/*
 * Base for a start request: a non-null target of type T, a display configuration, a parameter map
 * and an HTML client configuration. Both the parameter map and the HTML client configuration have
 * defaults that the constructors can replace.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.richdialog.exec.HtmlClientConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IDisplayConfiguration;

import java.util.HashMap;
import java.util.Map;

public abstract class StartConfiguration<T>
{

  private T fStartInfo;
  private IDisplayConfiguration fDisplayConfig;
  private Map<String, Object> fParameters = new HashMap<String, Object>();
  private HtmlClientConfiguration htmlClientConfig = new HtmlClientConfiguration();

  protected StartConfiguration(T startInfo, IDisplayConfiguration displayConfig)
  {
    // A null target is rejected at once, while a null display configuration is accepted and
    // stored.
    if (startInfo == null)
    {
      throw new IllegalArgumentException("Start info must be defined: I don't know what to start");
    }
    fStartInfo = startInfo;
    fDisplayConfig = displayConfig;
  }

  protected StartConfiguration(T startInfo, IDisplayConfiguration displayConfig, HtmlClientConfiguration htmlClientConfig)
  {
    this(startInfo, displayConfig);
    // A null HTML client configuration keeps the default instance created at the field.
    if (htmlClientConfig!=null)
    {
      this.htmlClientConfig = htmlClientConfig;
    }
  }

  protected StartConfiguration(T startInfo, Map<String, Object> parameters, IDisplayConfiguration displayConfig)
  {
    this(startInfo, displayConfig);
    // The given map replaces the default empty map as is, so changes made through getParameters
    // reach the caller's map.
    fParameters = parameters;
  }

  protected StartConfiguration(T startInfo, Map<String, Object> parameters, IDisplayConfiguration displayConfig, HtmlClientConfiguration htmlClientConfig)
  {
    this(startInfo, displayConfig, htmlClientConfig);
    fParameters = parameters;
  }

  public IDisplayConfiguration getDisplayConfig()
  {
    return fDisplayConfig;
  }

  public T getTarget()
  {
    return fStartInfo;
  }
  
  public Map<String, Object> getParameters()
  {
    return fParameters;
  }

  public HtmlClientConfiguration getHtmlClientConfiguration()
  {
    return htmlClientConfig;
  }
}
