/*
 * Looks up MarketProductInstaller extensions through the Ivy extension point manager on every
 * call, with no caching. all() collects them into a set, and findInstaller picks one by its id.
 */
package ch.veltavan.ivy.designer.market.installer;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.market.installer.MarketProductInstaller;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MarketProductInstallerRegistry
{
  private MarketProductInstallerRegistry()
  {}

  public static Set<MarketProductInstaller> all()
  {
    return installers().collect(Collectors.toSet());
  }

  public static MarketProductInstaller findInstaller(String installerId)
  {
    return installers()
            .filter(library -> library.id().equals(installerId))
            .findAny()
            .orElseThrow(() -> new RuntimeException("Could not find '"+installerId+"' installer"));
  }

  private static Stream<MarketProductInstaller> installers()
  {
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager().getExtensionsSilent(MarketProductInstaller.class).stream();
  }
}
