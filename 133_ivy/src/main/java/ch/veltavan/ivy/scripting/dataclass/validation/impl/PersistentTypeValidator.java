/*
 * Sorts the Java classes that make up a persistent field's type by package-name prefixes and
 * returns at most one finding, or null. A class counts as whitelisted when its name starts with a
 * whitelisted prefix or it is assignable to CompositeObject, and as blacklisted when its name
 * starts with a blacklisted prefix. If some classes are not whitelisted, a WARNING lists the
 * blacklisted ones among them, and when there are none an INFO lists every class that is not
 * whitelisted.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.validation.Severity;

import java.util.List;
import java.util.stream.Collectors;

public class PersistentTypeValidator {

  /**
   * Matching is a plain startsWith on the fully qualified class name.
   */
  private static final List<String> BLACKLIST_PACKAGES = List.of("javafx", "ch.veltavan", "org.apache.commons");
  private static final List<String> WHITELIST_PACKAGES = List.of("java.lang", "java.util", "ch.veltavan.ivy.scripting.objects");
  private static final List<Class<?>> WHITELIST_TYPES = List.of(CompositeObject.class);

  private final List<Class<?>> types;

  public PersistentTypeValidator(List<Class<?>> types) {
    this.types = types;
  }

  public DataClassFieldValidationResult validate() {
    // Runs before the blacklist, so when every type is whitelisted no finding is made, even for
    // types under "ch.veltavan.ivy.scripting.objects" that also match "ch.veltavan". An empty type
    // list also passes.
    if (isOnWhitelist()) {
      return null;
    }

    // Whitelisted classes are filtered out first, so a CompositeObject subclass under
    // "ch.veltavan" is not reported.
    var blackListedTypes = blacklistedTypes();
    if (!blackListedTypes.isEmpty()) {
      String message = "The following types are blacklisted: '" +
              blackListedTypes.stream().map(Class::getName).collect(Collectors.joining("', '")) + "'";
      return new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSISTENT_WARNING, message, Severity.WARNING);
    }

    // Reached only when at least one class is not whitelisted, so the list is never empty. For
    // example, java.time.LocalDate matches neither list and gives "The following types are not
    // whitelisted: 'java.time.LocalDate'".
    var notWhitelistedTypes = notOnWhitelist();
    String message = "The following types are not whitelisted: '" +
            notWhitelistedTypes.stream().map(Class::getName).collect(Collectors.joining("', '")) + "'";
    return new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSISTENT_INFO, message, Severity.INFO);
  }

  private List<Class<?>> blacklistedTypes() {
    return types.stream()
            .filter(type -> !isTypeWhitelisted(type) && isTypeBlacklisted(type))
            .toList();
  }

  private boolean isTypeBlacklisted(Class<?> clazz) {
    return BLACKLIST_PACKAGES.stream().anyMatch(pkg -> clazz.getName().startsWith(pkg));
  }

  private List<Class<?>> notOnWhitelist() {
    return types.stream()
            .filter(type -> !isTypeWhitelisted(type))
            .toList();
  }

  private boolean isOnWhitelist() {
    return types.stream().allMatch(this::isTypeWhitelisted);
  }

  private boolean isTypeWhitelisted(Class<?> clazz) {
    boolean match = WHITELIST_PACKAGES.stream().anyMatch(pkg -> clazz.getName().startsWith(pkg));
    if (match) {
      return true;
    }
    // True for CompositeObject itself and for any of its subclasses, whatever their package.
    return WHITELIST_TYPES.stream().anyMatch(t -> t.isAssignableFrom(clazz));
  }
}
