/*
 * Looks up a market product installer by matching its id against a fixed, unmodifiable list of the
 * Maven dependency and Maven project installers; findInstaller returns an empty Optional when no
 * id matches.
 */
package ch.veltavan.ivy.web.ide.market;

import java.util.List;
import java.util.Optional;

public final class MarketProductInstallerRegistry
{
  private static final List<MarketProductInstaller> INSTALLERS = List.of(
          new MavenDependencyInstaller(),
          new MavenProjectInstaller());

  private MarketProductInstallerRegistry()
  {
    // Hide Utility Class Constructor
  }

  public static Optional<MarketProductInstaller> findInstaller(String installerId)
  {
    return INSTALLERS.stream()
            .filter(installer -> installer.id().equals(installerId))
            .findAny();
  }

}
