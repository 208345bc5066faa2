/*
 * Config file providers are loaded as extensions, and their combined lists come out ordered by
 * priority, lowest number first.
 */
package ch.veltavan.ivy.configuration.file.provider;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;

public interface ConfigFileProvider
{
  static List<ConfigFileProvider> all()
  {
    try
    {
      // The sort is ascending, so a provider returning 1 comes before one returning 10, and ties
      // keep the order the extension manager returned. Any checked failure from the lookup is
      // rethrown unchecked.
      return IIvyExtensionPointManager.instance().getExtensions(ConfigFileProvider.class).stream()
              .sorted(Comparator.comparing(ConfigFileProvider::getPriority))
              .toList();
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  List<ConfigFile> configs();

  default int getPriority()
  {
    // Providers that do not override this value sort after every provider shown here, since all of
    // those return 30 or less.
    return 10 * 1000;
  }
}
