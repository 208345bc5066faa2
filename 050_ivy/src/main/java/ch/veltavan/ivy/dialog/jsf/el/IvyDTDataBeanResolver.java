/*
 * Design-time EL variable resolver that exposes a single variable named data. Both entry points
 * build the symbol through createDataSymbol, whose type comes from
 * IvyDataBeanVirtualTypeDescriptor.create for the current faces context; when that returns null,
 * the variable is absent from both results.
 */
package ch.veltavan.ivy.dialog.jsf.el;

import ch.veltavan.ivy.dialog.jsf.el.type.IvyDataBeanVirtualTypeDescriptor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.symbol.ERuntimeSource;
import org.eclipse.jst.jsf.context.symbol.IInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;
import org.eclipse.jst.jsf.designtime.el.AbstractDTVariableResolver;
import org.eclipse.jst.jsf.designtime.el.IDecorativeResolver;

/**
 * Returns the data bean for the current user dialog
 */
@SuppressWarnings("restriction")
public class IvyDTDataBeanResolver extends AbstractDTVariableResolver implements IDecorativeResolver
{
  private static final String BEAN_NAME = "data";

  @Override
  public ISymbol resolveVariable(DTFacesContext facesContext, String name, IAdaptable externalContextKey)
  {
    if (BEAN_NAME.equals(name))
    {
      return createDataSymbol(facesContext);
    }
    // Any other name is left unresolved here.
    return null;
  }

  @Override
  public ISymbol[] getAllVariables(DTFacesContext facesContext, IAdaptable externalContextKey)
  {
    ISymbol dataSymbol = createDataSymbol(facesContext);
    if (dataSymbol != null)
    {
      return new ISymbol[] { dataSymbol };
    }
    // An empty array rather than null when no descriptor can be built.
    return new ISymbol[0];
  }

  private ISymbol createDataSymbol(DTFacesContext facesContext)
  {
    IJavaTypeDescriptor2 typeDescriptor =  IvyDataBeanVirtualTypeDescriptor.create(facesContext);    
    if (typeDescriptor == null)
    {
      return null;
    }
    IInstanceSymbol instanceSymbol = SymbolFactory.eINSTANCE.createIBeanInstanceSymbol();
    instanceSymbol.setTypeDescriptor(typeDescriptor);
    instanceSymbol.setName(BEAN_NAME);
    // The runtime source marks the symbol as a managed bean.
    instanceSymbol.setRuntimeSource(ERuntimeSource.MANAGED_BEAN_SYMBOL_LITERAL);
    return instanceSymbol;
  }
}
