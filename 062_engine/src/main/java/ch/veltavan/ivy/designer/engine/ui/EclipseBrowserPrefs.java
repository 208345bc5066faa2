/*
 * Reads the Eclipse web browser preference and reports whether URLs should go to an external
 * browser rather than to the internal one.
 */
package ch.veltavan.ivy.designer.engine.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.browser.WebBrowserUIPlugin;

public class EclipseBrowserPrefs
{
  @SuppressWarnings("restriction")
  public static boolean isExternalBrowserPreferred()
  {
    IPreferenceStore workbenchSettings = WebBrowserUIPlugin.getInstance().getPreferenceStore();
    int browserChoice =
            workbenchSettings.getInt("browser-choice");
    // 0 is the internal browser, any other choice opens an external one
    if (browserChoice != 0)
    {
      return true;
    }
    return false;    
  }
}
