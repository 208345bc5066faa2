/*
 * Renders a PGraphicImage through PGraphicImageRenderer. The constructor installs a new component,
 * and encode passes it with the encoder's faces context to the renderer's end phase, which writes
 * the image markup.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.graphicimage;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.primefaces.component.graphicimage.GraphicImageRenderer;

public class PGraphicImageEncoder extends AbstractComponentEncoder
{
	private final GraphicImageRenderer fRenderer = new PGraphicImageRenderer();

	@SuppressWarnings("proxy")
	public PGraphicImageEncoder()
	{
		setComponent(new PGraphicImage());
	}

	@Override
	protected void encode() throws IOException
	{
		fRenderer.encodeEnd(getFacesContext(), getComponent());
	}
}
