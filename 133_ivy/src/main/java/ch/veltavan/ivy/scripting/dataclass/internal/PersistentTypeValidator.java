/*
 * Classifies the Java types of a persistent field by class-name prefix and by assignability,
 * giving one of three outcomes. validate first tests whether every type is whitelisted, then
 * collects blacklisted types, and only then lists the types that are not whitelisted, so at most
 * one result is returned.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.validation.Severity;

import java.util.List;
import java.util.stream.Collectors;

/*
 * Checks the types of a persistent field:
 * - all whitelisted => no result
 * - any blacklisted => warning listing the blacklisted types
 * - otherwise => info listing the types not whitelisted
 */
class PersistentTypeValidator
{
  /**
   * Matching is by class name prefix, so subpackages are included. The whitelist is checked first,
   * so ch.veltavan.ivy.scripting.objects passes despite the ch.veltavan entry here.
   */
  private static final List<String> BLACKLIST_PACKAGES = List.of("javafx", "ch.veltavan", "org.apache.commons");
  /**
   * Matching is plain startsWith on the class name, so java.lang.reflect.Method also counts as
   * whitelisted through the "java.lang" entry.
   */
  private static final List<String> WHITELIST_PACKAGES = List.of("java.lang", "java.util", "ch.veltavan.ivy.scripting.objects");
  /**
   * Checked with isAssignableFrom, so any subclass of CompositeObject is whitelisted whatever
   * package it lives in.
   */
  private static final List<Class<?>> WHITELIST_TYPES = List.of(CompositeObject.class);
  
  private final List<Class<?>> types;
  
  PersistentTypeValidator(List<Class<?>> types)
  {
    this.types = types;
  }
  
  DataClassFieldValidationResult validate()
  {
    // An empty type list also passes here, because allMatch on an empty stream is true.
    if (isOnWhitelist())
    {
      return null;
    }
    var blackListedTypes = blacklistedTypes();
    if (!blackListedTypes.isEmpty())
    {
      var message = "The following types are blacklisted: "
          + blackListedTypes.stream().map(Class::getName).collect(Collectors.joining(", "));
      return new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSISTENT_WARNING, message, Severity.WARNING);
    }

    // Reached only when nothing is blacklisted and some type is not whitelisted, so this list is
    // never empty. For example, types String and org.example.Foo give the info "The following
    // types are not whitelisted: org.example.Foo".
    var notWhitelistedTypes =  notOnWhitelist();
    var message = "The following types are not whitelisted: "
            + notWhitelistedTypes.stream().map(Class::getName).collect(Collectors.joining(", "));
    return new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSISTENT_INFO, message, Severity.INFO);
  }

  private List<Class<?>> blacklistedTypes()
  {
    // A type counts as blacklisted only if no whitelist rule matches it. For example,
    // org.apache.commons.lang3.tuple.Pair is reported in the warning, while String next to it is
    // not.
    return types.stream().filter(type -> !isTypeWhitelisted(type) && isTypeBlacklisted(type)).toList();
  }

  private boolean isTypeBlacklisted(Class<?> clazz)
  {
    return BLACKLIST_PACKAGES.stream().anyMatch(pkg -> clazz.getName().startsWith(pkg));
  }

  private List<Class<?>> notOnWhitelist()
  {
    return types.stream().filter(type -> !isTypeWhitelisted(type)).toList();
  }
  
  private boolean isOnWhitelist()
  {
    return types.stream().allMatch(type -> isTypeWhitelisted(type));
  }
  
  private boolean isTypeWhitelisted(Class<?> clazz)
  {
    boolean match = WHITELIST_PACKAGES.stream().anyMatch(pkg -> clazz.getName().startsWith(pkg));
    if (match)
    {
      return true;
    }
    return WHITELIST_TYPES.stream().anyMatch(t -> t.isAssignableFrom(clazz));

  }
}
