// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Resolves the properties of a symbol (base.property, base[index]). */
public abstract class AbstractDTPropertyResolver
{
  public abstract ISymbol getProperty(ISymbol base, Object propertyId);

  public abstract ISymbol getProperty(ISymbol base, int offset);

  public abstract ISymbol[] getAllProperties(ISymbol base);
}
