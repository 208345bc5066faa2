// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.resolver;

import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Base of symbol context resolvers: resolves nothing unless a subclass does. */
public abstract class AbstractSymbolContextResolver implements ISymbolContextResolver
{
  @Override
  public ISymbol getVariable(String name)
  {
    return null;
  }

  @Override
  public ISymbol[] getAllVariables()
  {
    return new ISymbol[0];
  }

  @Override
  public ISymbol getProperty(ISymbol symbol, Object propertyName)
  {
    return null;
  }

  @Override
  public ISymbol[] getProperties(ISymbol symbol)
  {
    return new ISymbol[0];
  }

  @Override
  public IMethodSymbol getMethod(IObjectSymbol base, Object methodName)
  {
    return null;
  }

  @Override
  public ISymbol[] getMethods(IObjectSymbol base)
  {
    return new ISymbol[0];
  }
}
