/*
 * Supplies the content browser factory through a static field that other code fills by calling
 * setContentBrowserFactory. When the field is still empty, the getter first tries to start the
 * designer CM UI bundle.
 */
package ch.veltavan.ivy.awtGuiComponents.actions;

import ch.veltavan.ivy.awtGuiComponents.cm.IContentBrowserFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleException;

/**
 * Holds the factory used to open the content object browser.
 */
public class ContentObjectBrowserAction
{

  private static IContentBrowserFactory sContentBrowserFactory;

  public static IContentBrowserFactory getContentBrowserFactory()
  {
    if (sContentBrowserFactory == null)
    {
      try
      {
        // The bundle is started only while the Eclipse platform runs. The field is then returned
        // as it stands, so the result stays null unless the setter was called in the meantime.
        if (Platform.isRunning())
        {
          Platform.getBundle("ch.veltavan.ivy.designer.cm.ui").start();
        }
      }
      catch (BundleException ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }
    return sContentBrowserFactory;
  }

  public static void setContentBrowserFactory(IContentBrowserFactory contentBrowserFactory)
  {
    sContentBrowserFactory = contentBrowserFactory;
  }

}
