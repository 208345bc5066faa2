/*
 * A PrimeFaces Link for the page designer whose value binding is checked by CMSValidator. Its
 * client id is a random UUID per instance until setId sets it to the plain id. Its href is always
 * an empty string, and it reports itself as not content-editable.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.link.Link;

@CorrectBinding(bindings= {
		@Binding(attribute="value", validatorClass=CMSValidator.class),
})
public class PLink extends Link implements IContentEditableComponent
{

  private String clientId = UUID.randomUUID().toString();

  public String getClientId(FacesContext context) {
    return this.clientId;
  }

  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.clientId = id;
  }

  // Returns "" whatever href was configured on the link.
  public String getHref() {
    return "";
  }

  @Override
  public boolean isContentEditable() {
    return false;
  }
}
