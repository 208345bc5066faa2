/*
 * Reads the map stored under the UserAttribute Properties config key once, at construction, and
 * keeps each entry as a pair of user property name and mapping key. The queries then stream over
 * that list in map iteration order.
 */
package ch.veltavan.ivy.security.identity.spi;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class UserPropertyMapping {

  public record Mapping(String userPropertyName, String mappingKey) {}

  private static final ConfigKey USER_ATTRIBUTES = ConfigKey.create("UserAttribute").append("Properties");
  /**
   * Only the constructor fills this list, and all() returns this same mutable list, not a copy.
   */
  private final List<Mapping> mappings = new ArrayList<>();

  public UserPropertyMapping(IdpConfig config) {
    for (Map.Entry<String, String> entry : config.getMap(USER_ATTRIBUTES.unquoted()).entrySet()) {
      mappings.add(new Mapping(entry.getKey(), entry.getValue()));
    }
  }

  public List<Mapping> all() {
    return mappings;
  }

  public Stream<String> mappingKeys() {
    return mappings.stream().map(Mapping::mappingKey);
  }

  public boolean isMapped(String userPropertyName) {
    // Names are compared with case-sensitive equals, so "Email" does not match a mapping named
    // "email".
    return mappings.stream().anyMatch(m -> m.userPropertyName().equals(userPropertyName));
  }
}
