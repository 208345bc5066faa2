/*
 * A PrimeFaces graphic image that keeps its own client id and the DOM element it was built from,
 * so that PGraphicImageRenderer can work out the image source from that element. The annotations
 * require one of value, url or name, and a name binding is checked by CMSValidator.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.graphicimage;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredAttributes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.graphicimage.GraphicImage;
import org.w3c.dom.Element;

@RequiredAttributes(attributes = {
    @Attribute(name = "value", alias = "url", namesAlt = "name")})
@CorrectBinding(bindings = {
    @Binding(attribute = "name", validatorClass = CMSValidator.class)
    })
@SuppressWarnings("proxy")
public class PGraphicImage extends GraphicImage implements IRequiredElementComponent
{
	// Used as the src when neither the source element, url nor value gives a non-empty string.
	public static final String DEFAULT_SRC = "empty:";
	// Begins as a random UUID, so each instance has a distinct client id before setId runs.
	private String fClientId = UUID.randomUUID().toString();
	private Element fSourceElement;

	@Override
	public String getClientId(FacesContext context)
	{
		// Returns the stored id and ignores the context, so no id is computed from parent
		// components.
		return fClientId;
	}
	@Override
	public void setId(String id)
	{
		super.setId(id);
		// From here on the client id equals the component id.
		fClientId = id;
	}
	@Override
	public void setRequiredElement(Element element) {
		// Kept so that PGraphicImageRenderer.getImageSrc can read it through getSourceElement.
		fSourceElement = element;
	}
	public Element getSourceElement() {
		return fSourceElement;
	}
}
