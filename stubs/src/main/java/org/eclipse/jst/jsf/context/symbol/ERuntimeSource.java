// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** Where a symbol of an EL expression comes from at run time. */
public enum ERuntimeSource
{
  MANAGED_BEAN_SYMBOL_LITERAL,
  TAG_INSTANTIATED_SYMBOL_LITERAL,
  BUILT_IN_SYMBOL_LITERAL,
  OTHER_LITERAL
}
