/*
 * Looks up market product installers among the extensions registered for MarketProductInstaller,
 * querying the extension point manager again on each call.
 */
package ch.veltavan.ivy.market.installer;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MarketProductInstallerRegistry {
  private MarketProductInstallerRegistry() {
  }
  
  public static Set<MarketProductInstaller> all() {
    return installers().collect(Collectors.toSet());
  }
  
  public static MarketProductInstaller findInstaller(String installerId) {
    // Matches by id(); if several share the id, any one may be returned, and finding none throws a
    // RuntimeException naming the id.
    return installers().filter(library -> library.id().equals(installerId)).findAny()
      .orElseThrow(() -> new RuntimeException("Could not find '"+installerId+"' installer"));
  }

  private static Stream<MarketProductInstaller> installers() {
    return IIvyExtensionPointManager.instance()
      .getExtensions(MarketProductInstaller.class).stream();
  }
}
