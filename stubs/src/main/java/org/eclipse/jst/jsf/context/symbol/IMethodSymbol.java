// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** A method, with its type signature. */
public interface IMethodSymbol extends ISymbol
{
  String getSignature();

  void setSignature(String signature);
}
