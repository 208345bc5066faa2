/*
 * Static factory that hands out IWindowConfiguration values, all backed by WindowConfiguration: a
 * default one, one built from explicit title, page, size and window flags, or one restored from a
 * serialized string. The annotations control how far each method is visible to IvyScript.
 */
package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;

import com.solvozo.base.application.util.Dimension;

@PublicAPI
public final class WindowConfigurationFactory
{
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IWindowConfiguration createDefault()
  {
    return new WindowConfiguration();
  }

  @PublicAPI(IvyScriptVisibility.ADVANCED)
  public static IWindowConfiguration createCustom(String title, String pageUri, Dimension size,
          boolean centered, boolean resizable, boolean maximized, boolean closeAfterLastRd)
  {
    return new WindowConfiguration(title, pageUri, size, centered, resizable, maximized, closeAfterLastRd);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public static IWindowConfiguration createFromSerialized(String serializedWindowConfig)
  {
    return new WindowConfiguration(serializedWindowConfig);
  }
}
