/*
 * Maps JSF tag prefixes to namespaces and back through two static maps that are filled once in the
 * static initializer and used through the single INSTANCE. register writes both directions, so the
 * maps stay inverses of each other. Lookups of an unregistered prefix or namespace return null.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespace;
import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;

import java.util.HashMap;
import java.util.Map;

public class DefaultNamespaceMapper implements ElContextBuilder.NamespaceMapper {

  public static final ElContextBuilder.NamespaceMapper INSTANCE = new DefaultNamespaceMapper();
  private static final Map<String, Namespace> PREFIX_TO_NAMESPACE = new HashMap<>();
  private static final Map<Namespace, String> NAMESPACE_TO_PREFIX = new HashMap<>();

  static {
    register(Namespaces.PRIMEFACES, "p");
    register(Namespaces.JAVA_STANDARD_TAG_LIBRARY_FUNCTIONS, "fn");
  }

  private DefaultNamespaceMapper() {}

  private static void register(Namespace namespace, String prefix) {
    PREFIX_TO_NAMESPACE.put(prefix, namespace);
    NAMESPACE_TO_PREFIX.put(namespace, prefix);
  }

  @Override
  public String namespaceUrnForPrefix(String prefix) {
    Namespace namespace = PREFIX_TO_NAMESPACE.get(prefix);
    if (namespace == null) {
      return null;
    }
    // A prefix resolves only to the first URN of its namespace, even when the namespace lists
    // several.
    return namespace.firstUrn();
  }

  @Override
  public String prefixForNamespace(Namespace namespace) {
    return NAMESPACE_TO_PREFIX.get(namespace);
  }
}
