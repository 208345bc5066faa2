/*
 * AutoComplete whose value binding is checked by data-class and CMS validators. It reports itself
 * as not content-editable. Its client id is its own id, without naming-container prefixes.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.autocomplete;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.autocomplete.AutoComplete;

@CorrectBinding(bindings = {
    @Binding(attribute = "value", validatorClass = DataClassValidator.class),
    @Binding(attribute = "value", validatorClass = CMSValidator.class)})
public class PAutoComplete extends AutoComplete implements IContentEditableComponent
{
  // Starts as a random UUID, so an instance that never gets an id still has a distinct client id.
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public boolean isContentEditable()
  {
    return false;
  }

  @Override
  public String getClientId(FacesContext p_context)
  {
    return fClientId;
  }

  @Override
  public void setId(String p_id)
  {
    super.setId(p_id);
    // Keeps the client id equal to the id after every setId call.
    fClientId = p_id;
  }
}
