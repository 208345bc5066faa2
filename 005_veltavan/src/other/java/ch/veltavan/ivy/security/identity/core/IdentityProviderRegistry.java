/*
 * Looks up identity providers registered as extensions: all() fetches them and sorts them by name
 * ignoring case, and find() matches an exact, case-sensitive id over that list, returning empty
 * when none matches, so each lookup fetches and sorts the extensions again.
 */
package ch.veltavan.ivy.security.identity.core;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class IdentityProviderRegistry {

  public static List<IdentityProvider> all() {
    return IIvyExtensionPointManager.instance().getExtensions(IdentityProvider.class).stream()
      .sorted(Comparator.comparing(IdentityProvider::name, String.CASE_INSENSITIVE_ORDER))
      .collect(Collectors.toList());
  }

  public static Optional<IdentityProvider> find(String providerName) {
    return all().stream()
      .filter(p -> p.id().equals(providerName))
      .findAny();
  }
}
