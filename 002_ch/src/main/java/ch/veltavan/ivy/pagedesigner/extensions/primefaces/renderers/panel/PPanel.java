/*
 * A PrimeFaces panel marked content-editable whose client id is its plain id, or a random UUID
 * before any id is set.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panel;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.panel.Panel;

@NotEmpty
public class PPanel extends Panel implements IContentEditableComponent
{
  /**
   * getClientId returns this value directly, e.g. setId("box") yields "box" with no container
   * prefix.
   */
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public String getClientId(FacesContext context)
  {
    return fClientId;
  }

  @Override
  public void setId(String id)
  {
    super.setId(id);
    fClientId = id;
  }

  @Override
  public boolean isContentEditable()
  {
    return true;
  }
}
