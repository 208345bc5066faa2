/*
 * Makes the protected encodeMarkup of the PrimeFaces text area renderer public as encode, so that
 * PInputTextareaEncoder can call it directly with a faces context and component.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.inputtextarea.InputTextarea;
import org.primefaces.component.inputtextarea.InputTextareaRenderer;

public class PInputTextareaRenderer extends InputTextareaRenderer
{
	// make visible
	public void encode(FacesContext context, InputTextarea inputTextarea) throws IOException
	{
		this.encodeMarkup(context, inputTextarea);
	}
}
