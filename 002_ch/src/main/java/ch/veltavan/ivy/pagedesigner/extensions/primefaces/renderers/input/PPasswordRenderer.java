/*
 * Renders a password component as a plain text field. Before the PrimeFaces password markup is
 * written, it swaps the context's response writer for one that replaces the value of every type
 * attribute with "text". The context must be a PFacesContext, or the cast throws
 * ClassCastException. The swapped writer stays set on the context after encode returns.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.PFacesContext;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.myfaces.shared.renderkit.html.HtmlResponseWriterImpl;
import org.primefaces.component.password.Password;
import org.primefaces.component.password.PasswordRenderer;

public class PPasswordRenderer extends PasswordRenderer
{
	public void encode(FacesContext context, Password password) throws IOException
	{
		// This must come first, because encodeMarkup writes through whatever writer the context
		// holds when it runs.
		interceptWriterToForceUsingTextType(context);
		encodeMarkup(context, password);
	}

	private void interceptWriterToForceUsingTextType(FacesContext context)
	{
		PFacesContext facesContext = (PFacesContext)context;
		ResponseWriter writerImpl = new HtmlResponseWriterImpl(facesContext.getWriter(), null, null, false)
		{
			@Override
			public void writeAttribute(String name, Object value, String componentPropertyName) throws IOException
			{
				// The check ignores case, so type="password" comes out as type="text". All other
				// attributes pass through unchanged.
				if("type".equalsIgnoreCase(name))
				{
					super.writeAttribute(name, "text", componentPropertyName);
				}
				else
				{
					super.writeAttribute(name, value, componentPropertyName);
				}
			}
		};
		// Every later write through this context uses the wrapping writer.
		facesContext.setResponseWriter(writerImpl);
	}
}
