/*
 * Makes the protected encodeMarkup of the PrimeFaces text input renderer public as encode, so that
 * PInputTextEncoder can call it directly.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.inputtext.InputText;
import org.primefaces.component.inputtext.InputTextRenderer;

public class PInputTextRenderer extends InputTextRenderer
{
	// make visible
	public void encode(FacesContext context, InputText inputText) throws IOException
	{
		this.encodeMarkup(context, inputText);
	}
}
