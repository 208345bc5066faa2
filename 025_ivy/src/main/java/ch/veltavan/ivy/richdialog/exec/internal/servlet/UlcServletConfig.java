/*
 * Builds the ServletConfig handed to the ULC servlet container adapter. The constructor seeds
 * three init parameters naming the application class, the server coder registry provider and the
 * model adapter provider. It then overlays string-valued entries from ulcconfig.any, fetched
 * through the injected IFileAccess, so file entries with the same key replace those defaults. The
 * parameter map is filled only during construction; the getters return it along with the servlet
 * name and context given to the constructor.
 */
package ch.veltavan.ivy.richdialog.exec.internal.servlet;

import ch.veltavan.anything.Anything;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.modeladapter.IvyModelAdapterProvider;
import ch.veltavan.ivy.ulc.server.coders.IvyServerCoderRegistryProvider;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class UlcServletConfig implements ServletConfig
{

  private static final Logger LOGGER = Logger.getClassLogger(UlcServletConfig.class);

  /**
   * HashMap, so getInitParameterNames yields keys in no defined order.
   */
  private Map<String, String> initParameters = new HashMap<String, String>();

  private ServletContext servletContext;

  private String servletName;

  private static final String ULC_CONFIGURATION = "ulcconfig.any"; //$NON-NLS-1$

  public UlcServletConfig(ServletContext _servletContext, String _servletName)
  {
    this.servletContext = _servletContext;
    this.servletName = _servletName;
    this.initParameters.put("application-class", RichApplication.class.getName()); //$NON-NLS-1$
    this.initParameters.put("server-coder-registry-provider", IvyServerCoderRegistryProvider.class //$NON-NLS-1$
            .getName());
    this.initParameters.put("model-adapter-provider", IvyModelAdapterProvider.class.getName()); //$NON-NLS-1$
    // Runs after the defaults are put, so a file entry such as "application-class" overrides the
    // built-in value.
    processConfigurationFile();
  }

  private void processConfigurationFile()
  {
    IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
    File ulcConfig = fileAccess.getConfigurationFile(ULC_CONFIGURATION);
    // When the file does not exist, only the three defaults remain.
    if (ulcConfig.exists())
    {
      try
      {
        Anything config = Anything.read(ulcConfig);
        for (String key : config.keys())
        {
          Anything value = config.safeGet(key);
          // Null entries are skipped, so they never override a default.
          if (!value.isNull())
          {
            // asString(null) acts as a probe: a null result skips the entry, otherwise the value
            // is stored through asString("").
            if (value.asString(null) != null)
            {
              // ignore complex types
              initParameters.put(key, value.asString(""));
            }
          }
        }
        return;
      }
      catch (IOException ex)
      {
        // A read failure is logged as a warning and construction still completes.
        LOGGER.warn("Could not read " + ULC_CONFIGURATION, ex);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletConfig#getServletName()
   */
  @Override
  public String getServletName()
  {
    return servletName;
  }

  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletConfig#getServletContext()
   */
  @Override
  public ServletContext getServletContext()
  {
    return servletContext;
  }

  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletConfig#getInitParameter(java.lang.String)
   */
  @Override
  public String getInitParameter(String name)
  {
    return initParameters.get(name);
  }

  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletConfig#getInitParameterNames()
   */
  @Override
  public Enumeration<String> getInitParameterNames()
  {
    // Enumerates the key set directly; the map is not changed after construction.
    return Collections.enumeration(initParameters.keySet());
  }

}
