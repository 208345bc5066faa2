/*
 * Renders a PPassword. The constructor installs a new component, and encode casts it to Password
 * and hands it to PPasswordRenderer.encode.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.password.Password;

public class PPasswordEncoder extends AbstractComponentEncoder
{
	private final PPasswordRenderer fRenderer = new PPasswordRenderer();

	@SuppressWarnings("proxy")
	public PPasswordEncoder()
	{
		setComponent(new PPassword());
	}

	@Override
	protected void encode() throws IOException
	{
		// The cast holds for the component set in the constructor. It fails if setComponent is
		// later given a non-Password.
		fRenderer.encode(getFacesContext(), (Password) getComponent());
	}
}
