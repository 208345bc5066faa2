/*
 * A PrimeFaces password field whose client id is held in its own field and which reports that it
 * is not content-editable. It also forces redisplay on, so the current value is rendered back into
 * the field. DataClassValidator checks its value binding.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.DataClassValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.password.Password;

@CorrectBinding(bindings = {
    @Binding(attribute = "value", validatorClass = DataClassValidator.class) })
@SuppressWarnings("proxy")
public class PPassword extends Password implements IContentEditableComponent
{
	// Holds a random UUID until setId runs, so instances with no id still get distinct client ids.
	private String fClientId = UUID.randomUUID().toString();

	@Override
	public String getClientId(FacesContext context)
	{
		// The context is ignored and the stored id is returned as it is.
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
		// Fixed to false for every instance.
		return false;
	}

	@Override
	public boolean isRedisplay()
	{
		// Always true, whatever redisplay attribute is set, so the bound value is written into the
		// field.
		return true;
	}
}
