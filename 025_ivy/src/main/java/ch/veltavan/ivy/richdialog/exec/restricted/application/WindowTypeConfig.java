package ch.veltavan.ivy.richdialog.exec.restricted.application;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.WindowConfigurationFactory;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;

/**
 * Remembers for a RichDialog if the window config is default, applet or
 * popupwindow config. It uses an existing anything.
 * 
 */
public class WindowTypeConfig
{
  /** key for window config */
  private final String WINDOW_CONFIG = "windowConfig";
  /** key for rd id */
  private final String RICHDIALOG_ID = "richDialogId";
  /** key for window config type */
  private final String WINDOW_CONFIG_TYPE = "windowConfigType";

  /**
   * The Anything is kept by reference and returned by toAnything, so changes through either side
   * are shared.
   */
  private Anything fAny;

  /** register an existing anything */
  public WindowTypeConfig(Anything windowTypeConfig)
  {
    fAny = windowTypeConfig;
  }

  /**
   * Create a new anything
   * 
   * @param richDialogId
   * @param windowConf
   * @param isAppletConfig
   *          indicates if the window config is applet config: if it is not the
   *          window config is popup window config
   */
  public WindowTypeConfig(String richDialogId, IWindowConfiguration windowConf, boolean isAppletConfig)
  {
    Anything windowConfAny = windowConf.toAnything();
    // An undefined window config is stored as "default" even when isAppletConfig is true.
    String windowConfType = windowConf.isUndefined() ? "default" : isAppletConfig ? "applet" : "window";

    fAny = new Anything();
    fAny.put(RICHDIALOG_ID, richDialogId);
    fAny.put(WINDOW_CONFIG, windowConfAny);
    fAny.put(WINDOW_CONFIG_TYPE, windowConfType);
  }

  /** getter rd id */
  public String getRichDialogId()
  {
    return fAny.get(RICHDIALOG_ID).asString(null);
  }

  /** getter window config */
  public IWindowConfiguration getWindowConfig()
  {
    Anything windowConfig = fAny.get(WINDOW_CONFIG);
    // With no stored window config, the factory default is returned.
    if (windowConfig.isNull())
    {
      return WindowConfigurationFactory.createDefault();
    }
    return new WindowConfiguration(windowConfig);
  }

  /** is default setting */
  public boolean isDefault()
  {
    // A missing type counts as default, while isApplet and isWindow return false for it.
    return "default".equals(fAny.get(WINDOW_CONFIG_TYPE).asString("default"));
  }

  /** is applet config */
  public boolean isApplet()
  {
    return "applet".equals(fAny.get(WINDOW_CONFIG_TYPE).asString(null));
  }

  /** is popup window config */
  public boolean isWindow()
  {
    return "window".equals(fAny.get(WINDOW_CONFIG_TYPE).asString(null));
  }

  public Anything toAnything()
  {
    return fAny;
  }
}
