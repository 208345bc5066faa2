/*
 * Adapts the PrimeFaces spinner for the designer. It keeps a fixed client id, marks itself as not
 * content-editable and reports no autocomplete value. The annotation has the "value" attribute's
 * binding checked by the data class validator.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spinner;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.spinner.Spinner;

@CorrectBinding(bindings = @Binding(attribute = "value", validatorClass = DataClassValidator.class))
public class PSpinner extends Spinner implements IContentEditableComponent {
  /**
   * Starts as a random UUID and is replaced by the id passed to setId, so getClientId returns it
   * whatever the naming containers are.
   */
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    fClientId = id;
  }

  @Override
  public boolean isContentEditable() {
    // Reports the spinner as not editable in place, unlike tabs and tab views.
    return false;
  }

  @Override
  public String getAutocomplete() {
    // Returning null means no autocomplete value comes from this component.
    return null;
  }
}
