/*
 * Sorts the Java types behind a persistent field into a single outcome. The outcome is null when
 * every type is whitelisted, a warning listing the blacklisted types when any exist, and otherwise
 * an info listing the types missing from the whitelist. Packages on both lists match by plain name
 * prefix, and any type assignable to CompositeObject is also whitelisted. The whitelist takes
 * precedence: a type under "ch.veltavan.ivy.scripting.objects" also starts with the blacklisted
 * "ch.veltavan", yet it counts only as whitelisted.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity.INFO;
import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity.WARN;
import static ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind.PERSISTENT_INFO;
import static ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind.PERSISTENT_WARNING;
import static java.util.stream.Collectors.joining;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.List;

public class PersistentTypeValidator {

  /**
   * Packages match by plain name prefix, so "ch.veltavan" covers every type below it.
   */
  private static final List<String> BLACKLIST_PACKAGES = List.of("javafx", "ch.veltavan", "org.apache.commons");

  /**
   * The prefixes carry no trailing dot, so "java.util" also covers subpackages such as
   * java.util.concurrent.
   */
  private static final List<String> WHITELIST_PACKAGES = List.of("java.lang", "java.util", "java.math", "ch.veltavan.ivy.scripting.objects");
  private static final List<JavaClassName> WHITELIST_TYPES = List.of(JavaClassName.ofClass(CompositeObject.class));
  private final List<JavaClassInfo> types;

  public PersistentTypeValidator(List<JavaClassInfo> types) {
    this.types = types;
  }

  public DataClassFieldValidationResult validate() {
    // An empty type list passes, because allMatch is true on an empty stream. A null entry, or one
    // without a name, is never whitelisted, so it forces one of the later results.
    if (isOnWhitelist()) {
      return null;
    }

    List<JavaClassInfo> blackListedTypes = blacklistedTypes();
    if (!blackListedTypes.isEmpty()) {
      // Names are joined as 'a', 'b', so two blacklisted types yield one warning naming both.
      String message = "The following types are blacklisted: '"
              +
              blackListedTypes.stream().map(JavaType::name).collect(joining("', '"))
              + "'";
      return new DataClassFieldValidationResult(PERSISTENT_WARNING, message, WARN);
    }

    // Reached only when some type is off the whitelist and none is blacklisted. Null entries are
    // left out of the listed names.
    List<JavaClassInfo> notWhitelistedTypes = notOnWhitelist();
    String message = "The following types are not whitelisted: '"
            +
            notWhitelistedTypes.stream().map(JavaType::name).collect(joining("', '"))
            + "'";
    return new DataClassFieldValidationResult(PERSISTENT_INFO, message, INFO);
  }

  private List<JavaClassInfo> blacklistedTypes() {
    return types.stream().filter(t -> !isTypeWhitelisted(t) && isTypeBlacklisted(t)).toList();
  }

  private boolean isTypeBlacklisted(JavaClassInfo clazz) {
    // Null entries and unnamed types are never blacklisted.
    if (clazz == null || clazz.name() == null) {
      return false;
    }

    return BLACKLIST_PACKAGES.stream().anyMatch(name -> clazz.name().startsWith(name));
  }

  private List<JavaClassInfo> notOnWhitelist() {
    return types.stream().filter(t -> t != null).filter(t -> !isTypeWhitelisted(t)).toList();
  }

  private boolean isOnWhitelist() {
    return types.stream().allMatch(this::isTypeWhitelisted);
  }

  private boolean isTypeWhitelisted(JavaClassInfo clazz) {
    if (clazz == null || clazz.name() == null) {
      return false;
    }
    boolean match = WHITELIST_PACKAGES.stream().anyMatch(name -> clazz.name().startsWith(name));
    if (match) {
      return true;
    }

    // Subtypes of CompositeObject pass whatever package they are in.
    return WHITELIST_TYPES.stream().anyMatch(t -> clazz.isAssignableTo(t));
  }

}
