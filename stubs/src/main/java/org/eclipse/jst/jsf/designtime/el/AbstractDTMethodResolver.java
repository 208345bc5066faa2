// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Resolves the methods of an object symbol. */
public abstract class AbstractDTMethodResolver
{
  public abstract IMethodSymbol getMethod(IObjectSymbol base, Object methodId);

  public abstract ISymbol[] getMethods(IObjectSymbol base);
}
