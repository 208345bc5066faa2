/*
 * Extension point for sources of ConfigFile lists; all() fetches the registered implementations
 * and sorts them by ascending priority, default 10000.
 */
package ch.veltavan.ivy.configuration.file.provider;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;

public interface ConfigFileProvider
{
  static List<ConfigFileProvider> all()
  {
    return IIvyExtensionPointManager.instance()
            .getExtensions(ConfigFileProvider.class)
            .stream()
            .sorted(Comparator.comparing(ConfigFileProvider::getPriority))
            .toList();
  }

  List<ConfigFile> configs();

  default int getPriority()
  {
    return 10_000;
  }

}
