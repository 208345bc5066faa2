package ch.veltavan.ivy.richdialog.exec.internal.application;

import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.WindowConfigurationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Application-wide settings kept as string properties, plus the window configuration for the
 * application.
 */
public class RichApplicationConfig
{
  public static final String PARAM_WINDOWS_MAX = "windows.permit.capacity";
  public static final String PARAM_WINDOWS_PERMIT_NEW = "windows.permit.new";
  public static final String PARAM_WINDOWS_TITLE = "windows.defaulttitle";
  public static final String PARAM_APPLICATION_NAME = "application.name";

  private Properties fConfig;
  private IWindowConfiguration fWindowConfig;

  /**
   * Instantiates default application config, i.e. {@link #getDefaultApplicationProperties()} &
   * {@link #getDefaultWindowConfig()}.
   */
  public RichApplicationConfig()
  {
    this(getDefaultApplicationProperties(), getDefaultWindowConfig());
  }

  /**
   * @param config
   *          application configuration (must not be null)
   * @param windowConfig
   *          window configuration (must not be null)
   */
  public RichApplicationConfig(Properties config, IWindowConfiguration windowConfig)
  {
    // These are checked only with assertions enabled. Without them, nulls are stored as they are.
    assert config != null : "Application config must not be null!";
    assert windowConfig != null : "Application window config must not be null!";
    this.fConfig = config;
    this.fWindowConfig = windowConfig;
  }

  /**
   * @param configFile
   *          configuration file which is read as a Properties file
   * @throws IOException
   */
  public RichApplicationConfig(File configFile) throws IOException
  {
    // File values sit over the defaults through Properties chaining, so keys missing from the file
    // still resolve. Setters write to the file layer only.
    Properties p = new Properties(getDefaultApplicationProperties());
    try (FileInputStream in = new FileInputStream(configFile))
    {
      p.load(in);
    }
    // fWindowConfig stays null here, and getWindowConfig fills in the default on first use.
    fConfig = p;
  }

  /**
   * @return the maximum number of windows allowed for this application, '0' means no restrictions
   */
  public int getMaxNumberOfWindows()
  {
    // The default "0" gives 0. After setMaxNumberOfWindows(0), this returns 2147483647, because
    // the setter stores Integer.MAX_VALUE.
    return getParamAsInt(PARAM_WINDOWS_MAX);
  }

  public void setMaxNumberOfWindows(int maxWindows)
  {
    // With assertions disabled, a negative value is stored as it is.
    assert (maxWindows >= 0) : "Maximum number of windows must be >= 0";
    setParam(PARAM_WINDOWS_MAX, maxWindows == 0 ? Integer.MAX_VALUE : maxWindows);
  }

  public String getApplicationName()
  {
    return getParam(PARAM_APPLICATION_NAME);
  }

  public void setApplicationName(String appName)
  {
    setParam(PARAM_APPLICATION_NAME, appName);
  }

  /**
   * @return true if it is possible to open additional windows
   */
  public boolean getWindowsPermitted()
  {
    // A missing key gives false. Any value other than "true", ignoring case, also gives false.
    return getParamAsBool(PARAM_WINDOWS_PERMIT_NEW);
  }

  public void setWindowsPermitted(boolean permitNewWindows)
  {
    setParam(PARAM_WINDOWS_PERMIT_NEW, permitNewWindows);
  }

  /**
   * @return the window config
   */
  public IWindowConfiguration getWindowConfig()
  {
    // Lazy default for configs built from a file, or after setWindowConfig(null).
    if (fWindowConfig == null)
    {
      fWindowConfig = getDefaultWindowConfig();
    }
    return fWindowConfig;
  }

  public void setWindowConfig(IWindowConfiguration windowConfig)
  {
    this.fWindowConfig = windowConfig;
  }

  /**
   * Gets the specified parameter as a boolean value. If the parameter does not occur in the property set, or does not
   * represent a boolean value, the flag will be initialized to 'false'.
   *
   * @param paramName
   *          the parameter name
   * @return flag value
   */
  public boolean getParamAsBool(String paramName)
  {
    return Boolean.valueOf(getParam(paramName));
  }

  public void setParam(String paramName, boolean value)
  {
    this.fConfig.setProperty(paramName, String.valueOf(value));
  }

  /**
   * Gets the specified parameter as an int value. Throws a NumberFormatException if the parameter does not occur in
   * the property set or does not represent an integer value.
   *
   * @param paramName
   *          the parameter name
   * @return integer value
   */
  public int getParamAsInt(String paramName)
  {
    // A missing key passes null to parseInt, which throws NumberFormatException.
    return Integer.parseInt(getParam(paramName));
  }

  public void setParam(String paramName, int value)
  {
    this.fConfig.setProperty(paramName, String.valueOf(value));
  }

  /**
   * Gets the specified parameter value. If the parameter does not occur in the property set, null is returned.
   *
   * @param paramName
   *          the parameter name
   * @return property value
   */
  public String getParam(String paramName)
  {
    return this.fConfig.getProperty(paramName);
  }

  public void setParam(String paramName, String value)
  {
    this.fConfig.setProperty(paramName, value);
  }

  /**
   * @return properties default set. Initializes application name
   */
  public static Properties getDefaultApplicationProperties()
  {
    Properties p = new Properties();
    p.setProperty(PARAM_WINDOWS_MAX, String.valueOf(0)); // no restriction
    p.setProperty(PARAM_WINDOWS_PERMIT_NEW, String.valueOf(true));
    p.setProperty(PARAM_APPLICATION_NAME, "Axon.ivy RIA");
    return p;
  }

  /**
   * Convenience method to simplify {@link WindowConfiguration} creation.
   *
   * @return default window config, i.e.
   *         {@link WindowConfigurationFactory#createCustom(String title, String appletUrl, Dimension size, boolean
   *         centered, boolean resizable, boolean maximized, boolean closeAfterLastRd)} with null, null, null, true,
   *         true, false, true.
   */
  public static IWindowConfiguration getDefaultWindowConfig()
  {
    // Title, applet URI and size are null and left for the consumer to fill in. The window is
    // centered and resizable, not maximized, and closes after the last root display.
    return WindowConfigurationFactory.createCustom(null, null, null, true, true, false, true);
  }

}
