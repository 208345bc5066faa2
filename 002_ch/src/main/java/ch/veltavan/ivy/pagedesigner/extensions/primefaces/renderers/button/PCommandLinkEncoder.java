/*
 * Renders a PCommandLink, created in the constructor, through a PCommandLinkRenderer.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

public class PCommandLinkEncoder extends AbstractComponentEncoder
{

  private final PCommandLinkRenderer fRenderer = new PCommandLinkRenderer();
  
  public PCommandLinkEncoder()
  {
    setComponent(new PCommandLink());
  }
  
  /**
   * @see ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder#encode()
   */
  @Override
  protected void encode() throws IOException
  {
	  // Only encodeEnd is invoked, with no encodeBegin or child encoding beforehand, on the
	  // component installed by the constructor.
	  this.fRenderer.encodeEnd(getFacesContext(), getComponent());
  }
  
}
