/*
 * Gives lookups by name over whatever list all returns; each lookup calls all again.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public interface Repository<T extends Name> {
  List<T> all();

  default List<T> findByNamePrefix(String namePrefix) {
    // Null means no prefix, so every entry matches; this prefix is trimmed, the name in findByName
    // is not.
    var prefix = namePrefix == null ? "" : namePrefix.trim();
    return all().stream().filter(n -> n.name().startsWith(prefix)).toList();
  }

  default Optional<T> findByName(String name) {
    if (name == null || name.isBlank()) {
      return Optional.empty();
    }
    return all().stream().filter(n -> Objects.equals(n.name(), name)).findAny();
  }
}
