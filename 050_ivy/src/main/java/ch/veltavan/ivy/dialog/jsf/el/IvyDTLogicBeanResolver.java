/*
 * Design-time EL variable resolver that exposes a single variable named logic for the user dialog
 * owning the edited view. createDataSymbol adapts the faces context to a workspace resource, looks
 * up its user dialog and wraps an IvyLogicBeanVirtualTypeDescriptor for it in a bean instance
 * symbol; both entry points return nothing when no dialog is found.
 */
package ch.veltavan.ivy.dialog.jsf.el;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.dialog.jsf.el.type.IvyLogicBeanVirtualTypeDescriptor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.symbol.IInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.eclipse.jst.jsf.designtime.context.DTFacesContext;
import org.eclipse.jst.jsf.designtime.el.AbstractDTVariableResolver;
import org.eclipse.jst.jsf.designtime.el.IDecorativeResolver;

/**
 * Returns the logic bean for the current user dialog
 */
@SuppressWarnings("restriction")
public class IvyDTLogicBeanResolver extends AbstractDTVariableResolver implements IDecorativeResolver
{
  private static final String BEAN_NAME = "logic";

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
    return new ISymbol[0];
  }

  private ISymbol createDataSymbol(DTFacesContext facesContext)
  {
    // The context object is taken as the view resource; when getUserDialog returns null for it, no
    // symbol is created.
    IResource hdViewResource = facesContext.adaptContextObject();
    IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(hdViewResource);
    if (userDialog == null)
    {
      return null;
    }
    IInstanceSymbol instanceSymbol = SymbolFactory.eINSTANCE.createIBeanInstanceSymbol();
    instanceSymbol.setTypeDescriptor(new IvyLogicBeanVirtualTypeDescriptor(userDialog));
    instanceSymbol.setName(BEAN_NAME);
    // Unlike the data resolver, no runtime source is set on this symbol.
    return instanceSymbol;
  }
}
