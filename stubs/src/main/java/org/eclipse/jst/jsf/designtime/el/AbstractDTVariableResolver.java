// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.el;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;

/** Resolves the variables an EL expression starts with, in a design-time faces context. */
public abstract class AbstractDTVariableResolver
{
  /** the symbol of the variable, or null */
  public abstract ISymbol resolveVariable(DTFacesContext facesContext, String name, IAdaptable externalContextKey);

  /** all variables known in the context */
  public abstract ISymbol[] getAllVariables(DTFacesContext facesContext, IAdaptable externalContextKey);
}
