/*
 * Checkbox component for the designer preview whose client id is fixed by this class. It starts as
 * a random UUID string and becomes the id itself once setId is called. The class-level binding
 * annotation pairs itemLabel with the CMS validator and value with the data class validator. The
 * component always reports itself as not content-editable.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckbox;

/**
 * PSelectBooleanCheckbox replaces the work of primefaces rendering.
 */
@CorrectBinding(bindings = {
        @Binding(attribute = "itemLabel", validatorClass = CMSValidator.class),
        @Binding(attribute = "value", validatorClass = DataClassValidator.class)
})
public class PSelectBooleanCheckbox extends SelectBooleanCheckbox implements IContentEditableComponent {

  /**
   * Will be generated on construction and set to the ID, if the ID is ever set
   */
  private String fClientId = UUID.randomUUID().toString();
  

  /**
   * {@inheritDoc}
   */
  @Override
  public String getClientId(FacesContext context)  {
    // The context is ignored, so the result is either the UUID made at construction or the last id
    // given to setId, with no naming-container prefix added.
    return fClientId;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(String id) {
    super.setId(id);
    // Mirrors the id so that getClientId returns exactly this value from now on; a null id would
    // make getClientId return null.
    fClientId = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isContentEditable() {
    return false;
  }
}
