/*
 * A PrimeFaces Calendar for the page designer whose value binding is checked by
 * DataClassValidator. Its client id is a random UUID per instance until setId sets it to the plain
 * id, and it reports itself as not content-editable.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.calendar;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.calendar.Calendar;

@CorrectBinding(bindings= {
		@Binding(attribute="value", validatorClass= DataClassValidator.class)
})
public class PCalendar extends Calendar implements IContentEditableComponent
{

  private String fClientId = UUID.randomUUID().toString();
  
  public String getClientId(FacesContext context)
  {
    // The context is ignored: after setId("from") this returns "from", not a container-prefixed
    // id.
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
	  
// Returns null for the locale, whatever that attribute holds.
public Object getLocale() {
	return null;
}

// Returns null for the before-show-day callback, whatever that attribute holds.
public String getBeforeShowDay() {
	return null;
}
}
