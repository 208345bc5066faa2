/*
 * A PrimeFaces progress bar with a fixed client id that reports itself as not content-editable and
 * always supplies a non-null label template.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.progressbar;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.progressbar.ProgressBar;

public class PProgressBar extends ProgressBar implements IContentEditableComponent
{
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
    // Unlike the other components here, the bar is not content-editable.
    return false;
  }
  
  @Override
  public String getLabelTemplate()
  {
    String labelTemplate = super.getLabelTemplate();
    // A null template becomes a single space, e.g. a bar with no labelTemplate returns " ".
    return labelTemplate!=null?labelTemplate:" ";
  }
}
