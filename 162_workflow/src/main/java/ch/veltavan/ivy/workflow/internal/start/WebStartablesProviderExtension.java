/*
 * Static-only lookup of every registered IWebStartablesProvider through the extension point
 * manager. The private constructor prevents instances, and each call queries the manager again.
 */
package ch.veltavan.ivy.workflow.internal.start;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.workflow.restricted.start.IWebStartablesProvider;

import java.util.List;

public class WebStartablesProviderExtension
{
  private WebStartablesProviderExtension()
  {
  }

  public static List<IWebStartablesProvider> getImplementations()
  {
    IIvyExtensionPointManager extensionPointManager = IIvyExtensionPointManager.instance();
    return extensionPointManager.getExtensions(IWebStartablesProvider.class);
  }
}
