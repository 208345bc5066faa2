/*
 * A PrimeFaces output panel with a fixed client id that never defers its content and never treats
 * a request as a content load, so it renders its contents directly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.outputPanel;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.outputpanel.OutputPanel;

@NotEmpty
public class POutputPanel extends OutputPanel
{
  /**
   * Random UUID until setId replaces it with the plain id.
   */
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public String getClientId(FacesContext context)
  {
    return fClientId;
  }

  @Override
  public boolean isContentLoadRequest(FacesContext context)
  {
    // Always false, so no request is handled as a deferred content load.
    return false;
  }
  
  @Override
  public boolean isDeferred()
  {
    return false;
  }

  @Override
  public void setId(String id)
  {
    super.setId(id);
    fClientId = id;
  }
  
}
