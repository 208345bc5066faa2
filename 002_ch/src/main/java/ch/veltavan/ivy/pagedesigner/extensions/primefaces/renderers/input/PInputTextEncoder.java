/*
 * Renders a PInputText. The constructor installs a new component, and encode casts it to InputText
 * and hands it to PInputTextRenderer.encode.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.inputtext.InputText;

public class PInputTextEncoder extends AbstractComponentEncoder
{
	private final PInputTextRenderer fRenderer = new PInputTextRenderer();

	@SuppressWarnings("proxy")
	public PInputTextEncoder()
	{
		setComponent(new PInputText());
	}

	@Override
	protected void encode() throws IOException
	{
		// The cast holds for the component set in the constructor. It fails if setComponent is
		// later given a non-InputText.
		fRenderer.encode(getFacesContext(), (InputText) getComponent());
	}
}
