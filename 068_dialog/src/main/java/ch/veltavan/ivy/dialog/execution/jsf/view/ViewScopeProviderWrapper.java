/*
 * A decorator that passes every view-scope operation unchanged to the provider given at
 * construction, so a subclass overrides only the calls it needs to observe. Each forwarding method
 * reaches the delegate through getWrapped, so overriding that method redirects all of them at
 * once.
 */
package ch.veltavan.ivy.dialog.execution.jsf.view;

import java.util.Map;

import javax.faces.FacesWrapper;
import javax.faces.context.FacesContext;

import org.apache.myfaces.spi.ViewScopeProvider;

public class ViewScopeProviderWrapper extends ViewScopeProvider implements FacesWrapper<ViewScopeProvider>
{

  /**
   * Set once and never checked for null; a null delegate makes every forwarding call throw
   * NullPointerException.
   */
  private final ViewScopeProvider wrapped;

  public ViewScopeProviderWrapper(ViewScopeProvider wrapped)
  {
    this.wrapped = wrapped;
  }

  @Override
  public ViewScopeProvider getWrapped()
  {
    return wrapped;
  }

  @Override
  public void onSessionDestroyed()
  {
    getWrapped().onSessionDestroyed();
  }

  /**
   * Subclasses call this through super to obtain the delegate's id before acting on it.
   */
  @Override
  public String generateViewScopeId(FacesContext facesContext)
  {
    return getWrapped().generateViewScopeId(facesContext);
  }

  @Override
  public Map<String, Object> createViewScopeMap(FacesContext facesContext, String viewScopeId)
  {
    return getWrapped().createViewScopeMap(facesContext, viewScopeId);
  }

  @Override
  public Map<String, Object> restoreViewScopeMap(FacesContext facesContext, String viewScopeId)
  {
    return getWrapped().restoreViewScopeMap(facesContext, viewScopeId);
  }

  @Override
  public void destroyViewScopeMap(FacesContext facesContext, String viewScopeId)
  {
    getWrapped().destroyViewScopeMap(facesContext, viewScopeId);
  }

}
