// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.resolver;

import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Resolves the symbols of EL expressions at some model context. */
public interface ISymbolContextResolver
{
  ISymbol getVariable(String name);

  ISymbol[] getAllVariables();

  ISymbol getProperty(ISymbol symbol, Object propertyName);

  ISymbol[] getProperties(ISymbol symbol);

  IMethodSymbol getMethod(IObjectSymbol base, Object methodName);

  ISymbol[] getMethods(IObjectSymbol base);

  boolean canResolveContext(IModelContext modelContext);
}
