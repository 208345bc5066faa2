/*
 * Renders a PCommandButton, created in the constructor, through a PCommandButtonRenderer, using
 * the encoder's faces context.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.commandbutton.CommandButton;

public class PCommandButtonEncoder extends AbstractComponentEncoder {

	private final PCommandButtonRenderer fRenderer = new PCommandButtonRenderer();

	public PCommandButtonEncoder() {
		setComponent(new PCommandButton());
	}

	/**
	 * @see ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder#encode()
	 */
	@Override
	protected void encode() throws IOException {
		// This writes only the markup. The cast relies on the component still being the
		// PCommandButton installed by the constructor.
		fRenderer.encode(getFacesContext(), (CommandButton) getComponent());
	}

}
