/*
 * Collects all IndexProvider extensions from the extension point manager, freshly on each call.
 */
package ch.veltavan.ivy.searchengine.index;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public class IndexProviderRegistry
{
  public static List<IndexProvider> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(IndexProvider.class);
  }
}
