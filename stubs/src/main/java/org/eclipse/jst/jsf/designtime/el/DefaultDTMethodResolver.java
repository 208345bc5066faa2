// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jst.jsf.context.symbol.IMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Resolves methods through the methods of the base symbol's Java type. */
public class DefaultDTMethodResolver extends AbstractDTMethodResolver
{
  @Override
  public IMethodSymbol getMethod(IObjectSymbol base, Object methodId)
  {
    if (methodId == null)
    {
      return null;
    }
    for (ISymbol method : getMethods(base))
    {
      if (method instanceof IMethodSymbol methodSymbol && methodId.toString().equals(method.getName()))
      {
        return methodSymbol;
      }
    }
    return null;
  }

  @Override
  public ISymbol[] getMethods(IObjectSymbol base)
  {
    if (base == null || base.getTypeDescriptor() == null)
    {
      return new ISymbol[0];
    }
    List<ISymbol> methods = new ArrayList<>();
    for (Object method : base.getTypeDescriptor().getMethods())
    {
      if (method instanceof ISymbol symbol)
      {
        methods.add(symbol);
      }
    }
    return methods.toArray(new ISymbol[0]);
  }
}
