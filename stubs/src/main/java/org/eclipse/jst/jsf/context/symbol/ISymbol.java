// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A name that an EL expression can use (a variable, property or method). */
public interface ISymbol
{
  String getName();

  void setName(String name);
}
