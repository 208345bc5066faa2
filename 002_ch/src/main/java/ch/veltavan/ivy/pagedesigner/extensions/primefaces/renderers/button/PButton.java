/*
 * A PrimeFaces Button for the page designer whose client id ignores naming containers. It starts
 * as a random UUID string and becomes exactly the id passed to setId. The annotations require
 * value, with icon as an alternative name, and check value with CMSValidator. The component
 * reports itself as not content-editable.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredAttributes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.button.Button;

@RequiredAttributes(attributes = @Attribute(name="value", namesAlt={"icon"}))
@CorrectBinding(bindings= {
		@Binding(attribute="value", validatorClass=CMSValidator.class)
})
public class PButton extends Button implements IContentEditableComponent
{

  // Each instance gets a fresh UUID, so a button whose id is never set still returns a distinct
  // client id.
  private String fClientId = UUID.randomUUID().toString();
  
  public String getClientId(FacesContext context)
  {
    // The context is ignored: after setId("ok") this returns "ok", not an id prefixed by enclosing
    // naming containers.
    return this.fClientId;
  }
  
  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.fClientId = id;
  }
  
  @Override
  public boolean isContentEditable()
  {
    return false;
  }
	
}
