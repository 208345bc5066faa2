// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A symbol for an instance (a variable), with where it comes from at run time. */
public interface IInstanceSymbol extends IObjectSymbol
{
  void setRuntimeSource(ERuntimeSource source);
}
