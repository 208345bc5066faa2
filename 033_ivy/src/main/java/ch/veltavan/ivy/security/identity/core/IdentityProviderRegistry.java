/*
 * Collects the identity providers registered as extensions, sorted case-insensitively by display
 * name, and looks one up by id.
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

  /**
   * Matches on id, not on the name used for sorting, with case-sensitive equality; the list is
   * rebuilt on each call.
   */
  public static Optional<IdentityProvider> find(String providerName) {
    return all().stream().filter(p -> p.id().equals(providerName)).findAny();
  }

}
