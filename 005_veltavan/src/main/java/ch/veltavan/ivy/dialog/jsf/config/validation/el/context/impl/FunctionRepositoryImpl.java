/*
 * Exposes EL functions to a context by combining a function supplier with a prefix and namespace
 * mapper. Each function is copied with the prefix its namespace maps to, and functions without a
 * prefix are left out. Lookups by prefix and name search that same list, so a function is found
 * only if its namespace maps both ways.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElFunction;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

class FunctionRepositoryImpl implements ElContext.FunctionRepository {

  private final ElContextBuilder.FunctionsSupplier functions;
  private final ElContextBuilder.NamespaceMapper namespaces;

  FunctionRepositoryImpl(ElContextBuilder.FunctionsSupplier functions, ElContextBuilder.NamespaceMapper namespaces) {
    this.functions = functions;
    this.namespaces = namespaces;
  }

  @Override
  public List<ElFunction> all() {
    // Rebuilds the list from the supplier on every call; entries that prefixedFunction turned into
    // null are dropped by the filter.
    return functions.get().stream()
            .map(this::prefixedFunction)
            .filter(Objects::nonNull)
            .toList();
  }

  @Override
  public Optional<ElFunction> findByPrefixAndName(String prefix, String localName) {
    // A null or blank prefix or name returns empty without consulting the mapper.
    if (prefix == null || prefix.isBlank() || localName == null || localName.isBlank()) {
      return Optional.empty();
    }
    var namespace = namespaces.namespaceUrnForPrefix(prefix);
    if (namespace == null) {
      return Optional.empty();
    }
    // With findAny, if several entries match, which one is returned is unspecified.
    return all().stream()
            .filter(f -> f.namespace().isUrn(namespace) && Objects.equals(f.localName(), localName))
            .findAny();
  }

  private ElFunction prefixedFunction(ElFunction function) {
    var prefix = namespaces.prefixForNamespace(function.namespace());
    if (prefix == null) {
      return null;
    }
    return new ElFunction(
            function.namespace(),
            prefix,
            function.localName(),
            function.returnType(),
            function.parameters(),
            function.deprecated(),
            function.documentation()
    );
  }

}
