/*
 * A CommandButtonRenderer whose request builder yields null instead of a request script, and which
 * adds a public encode method.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.commandbutton.CommandButtonRenderer;

public class PCommandButtonRenderer extends CommandButtonRenderer
{

  protected String buildRequest(FacesContext context, CommandButton button, String clientId) {
	return null;
  }
	
	/**
	 * Gives the encoder a single entry point that forwards straight to encodeMarkup with the same
	 * context and button.
	 */
	public void encode(FacesContext context, CommandButton button) throws IOException
	{
		encodeMarkup(context, button);
	}
	
}
