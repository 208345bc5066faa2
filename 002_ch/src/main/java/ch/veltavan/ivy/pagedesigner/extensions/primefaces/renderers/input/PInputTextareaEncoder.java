/*
 * Renders a PInputTextarea. The constructor installs a new component, and encode casts it to
 * InputTextarea and hands it to PInputTextareaRenderer.encode.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.inputtextarea.InputTextarea;

public class PInputTextareaEncoder extends AbstractComponentEncoder
{
	private final PInputTextareaRenderer fRenderer = new PInputTextareaRenderer();

	@SuppressWarnings("proxy")
	public PInputTextareaEncoder()
	{
		setComponent(new PInputTextarea());
	}

	@Override
	protected void encode() throws IOException
	{
		// The cast holds for the component set in the constructor. It fails if setComponent is
		// later given a non-InputTextarea.
		fRenderer.encode(getFacesContext(), (InputTextarea) getComponent());
	}
}
